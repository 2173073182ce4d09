/*
 * Stores a fixed aspect ratio and, when applied to a restriction context, passes that ratio to the
 * context's restriction through setAspectRatio.
 */
package app.layout.core;

import app.layout.core2.RestrictionContext;

class AspectRatioRestriction extends OutputRestriction {
    private final double ratio;

    AspectRatioRestriction(double ratio) {
        super();
        this.ratio = ratio;
    }

    @Override
    void applyTo(RestrictionContext context) {
        restrictionOf(context).setAspectRatio(this.ratio);
    }

    @Override
    public String toString() {
        return "Aspect Ratio OutputRestriction " + this.ratio;
    }
}
