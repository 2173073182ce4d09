/*
 * Tests whether it applies to a layout context and measures a value there.
 */
package app.layout.core2;

public interface NodeRule {

    boolean matches(LayoutContext2 context);

    double measure(LayoutContext2 context);
}
