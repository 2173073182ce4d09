/*
 * Restriction that, when applied, clears whatever restriction the context currently holds;
 * toString names it OutputRestriction.NONE.
 */
package app.layout.core;

import app.layout.core2.RestrictionContext;

class NoRestriction extends OutputRestriction {
    NoRestriction() {
        super();
    }

    @Override
    void applyTo(RestrictionContext context) {
        restrictionOf(context).clear();
    }

    @Override
    public String toString() {
        return "OutputRestriction.NONE";
    }
}
