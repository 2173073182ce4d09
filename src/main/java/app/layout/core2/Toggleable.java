/*
 * Base for forces that carry an on/off flag, enabled unless a constructor is told otherwise; only
 * code in the same package can switch it.
 */
package app.layout.core2;

public abstract class Toggleable implements Force {
    protected boolean enabled = true;

    protected Toggleable() {
    }

    protected Toggleable(boolean enabled) {
        this.enabled = enabled;
    }

    void enable() {
        this.enabled = true;
    }

    void disable() {
        this.enabled = false;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    boolean isDisabled() {
        return !this.enabled;
    }
}
