/*
 * Mutable holder for an affine transform, a DiagramView and two boolean flags, each with a plain
 * getter and setter. The transform is stored and returned as the same object, with no copying or
 * checks.
 */
package app.diagram;

import java.awt.geom.AffineTransform;

public class ViewSettings {

    private AffineTransform transform;
    private DiagramView navigation;
    private boolean flagD;
    private boolean flagS;

    public AffineTransform getTransform() {
        return this.transform;
    }

    public void setTransform(AffineTransform transform) {
        this.transform = transform;
    }

    public DiagramView getNavigation() {
        return this.navigation;
    }

    public void setNavigation(DiagramView navigation) {
        this.navigation = navigation;
    }

	public void setFlagD(boolean flagD) {
		this.flagD = flagD;
	}

	public boolean isFlagD() {
		return this.flagD;
	}

	public boolean isFlagS()
	{
		return this.flagS;
	}

	public void setFlagS(boolean flagS)
	{
		this.flagS = flagS;
	}

}
