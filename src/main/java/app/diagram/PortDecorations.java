package app.diagram;

import app.data.ValueSource;
import app.data.ValueTarget;

/**
 * Joins ValueSource and ValueTarget into one type and adds no members.
 */
interface PortDecorations extends ValueSource,
        ValueTarget {
}
