/*
 * Turns a configuration map into a selectable, hit-testable, styled painter. The constructor wraps
 * a shared default painter, configures it from the map, and records which of three capability
 * entries the map holds; contains, paint and intersects throw IllegalStateException when theirs is
 * absent. Each of those calls wraps the stored painter anew with the Figure, its border color and
 * selection, so per-figure state sits on a temporary wrapper. Color and style accessors go
 * straight to the stored painter. Capability classes are loaded on first use and cached in static
 * fields.
 */
package app.diagram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Map;

public class PortConfigurationAdapter implements Selectable, HitTestable, StyledPainter {
    private static final String TEMPORARY_KEY = "y.view.PortConfigurationAdapter.TEMPORARY";
    private static final String PORT_KEY = "y.view.PortConfigurationAdapter.PORT";
    /**
     * Built once when the class initialises and shared as the base of every adapter's painter.
     */
    private static final Painter DEFAULT_PAINTER = createDefaultPainter();
    private final Painter painter;
    private final boolean hasContainsTest;
    private final boolean hasIntersectionTest;
    private final boolean hasPainter;
    private boolean selected;

    public PortConfigurationAdapter(Map map) {
        painter = createPainter(map);
        // Runs after createPainter, which may already have added a hot-spot entry to the same map;
        // the three flags stay fixed for the adapter's life.
        hasContainsTest = hasEntryOfType((containsTestType == null ? (containsTestType = loadClass("s.A.RN")) : containsTestType), map);
        hasIntersectionTest = hasEntryOfType((intersectionTestType == null ? (intersectionTestType = loadClass("s.A.AI")) : intersectionTestType), map);
        hasPainter = hasEntryOfType((painterType == null ? (painterType = loadClass("s.A.rQ")) : painterType), map);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean select) {
        selected = select;
    }

    @Override
    public boolean contains(Figure context, double x, double y) {
        if (hasContainsTest) {
            return getPainter(context).contains(x, y);
        }
        throw new IllegalStateException("No ContainsTest implementation");
    }

    @Override
    public void paint(Figure context, Graphics2D g) {
        if (hasPainter) {
            Painter p = getPainter(context);
            // Replaces the selection set in configurePainter: while painting, the painter shows as
            // selected only if this adapter is selected and the figure is visible in the graphics.
            p.setSelected(isSelected() && Figure.isVisibleIn(context, g));
            p.paint(g);
        } else {
            throw new IllegalStateException("No Painter implementation.");
        }
    }

    @Override
    public boolean intersects(Figure context, double x, double y, double w, double h, Point2D out) {
        if (hasIntersectionTest) {
            Painter p = getPainter(context);

            return p.intersects(x, y, w, h, out);
        } else {
            throw new IllegalStateException("No IntersectionTest implementation.");
        }
    }

    @Override
    public Color getFillColor() {
        return painter.getFillColor();
    }

    @Override
    public void setFillColor(Color color) {
        painter.setFillColor(color);
    }

    @Override
    public Color getLineColor() {
        return painter.getLineColor();
    }

    @Override
    public void setLineColor(Color color) {
        painter.setLineColor(color);
    }

    @Override
    public Color getBorderColor() {
        return painter.getBorderColor();
    }

    @Override
    public void setBorderColor(Color color) {
        painter.setBorderColor(color);
    }

    @Override
    public PortStyle getStyle() {
        return painter.getStyle();
    }

    @Override
    public void setStyle(PortStyle style) {
        painter.setStyle(style);
    }

    /**
     * Protected hook called once per contains, paint or intersects call, so each call allocates a
     * new wrapper; a subclass may return a differently configured painter.
     */
    protected Painter configurePainter(Painter temporaryPainter, Figure context) {
        final PainterWrapper pw = new PainterWrapper(temporaryPainter);
        pw.setContext(PORT_KEY, context);
        pw.setBorderColor(Figure.borderColorOf(context));
        pw.setSelected(isSelected() && context.isSelected());
        return pw;
    }

    private Painter getPainter(Figure context) {
        return configurePainter(painter, context);
    }

    private static Painter createDefaultPainter() {
        final PainterWrapper pw = new PainterWrapper();
        pw.setLocation(0.0, 0.0);
        pw.setFillColor(null);
        pw.setLineColor((Color) null);
        pw.setBorderColor((Color) null);
        // Always removes index 0 until the count reaches zero, leaving the default painter with no
        // children.
        while (pw.getChildCount() > 0) {
            pw.removeChild(pw.getChild(0));
        }
        return pw;
    }

    private static Painter createPainter(Map map) {
        // Writes into the caller's map: when no valid entry sits under that Class key, a
        // NoOpHotSpotPainter is put there before PainterConfigurator.apply reads the map.
        if (!hasEntryOfType((hotSpotPainterType == null ? (hotSpotPainterType = loadClass("s.A.Du")) : hotSpotPainterType), map)) {
            map.put((hotSpotPainterType == null ? (hotSpotPainterType = loadClass("s.A.Du")) : hotSpotPainterType), new NoOpHotSpotPainter());
        }

        final PainterWrapper pw = new PainterWrapper(DEFAULT_PAINTER);
        PainterConfigurator.apply(pw, TEMPORARY_KEY, map);

        return pw;
    }

    private static boolean hasEntryOfType(Class type, Map map) {
        // A key counts as present only if the value stored under the Class itself is an instance
        // of it; for example, a null value or one of another class gives false.
        return type.isInstance(map.get(type));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps the checked ClassNotFoundException in an Error, so callers such as the
            // constructor need no checked-exception handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cached Class objects, null until first loaded through loadClass.
     */
    static Class containsTestType;

    static Class intersectionTestType;

    static Class painterType;

    static Class hotSpotPainterType;
}
