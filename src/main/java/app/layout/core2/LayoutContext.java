package app.layout.core2;

import app.layout.AbstractGraphLayout;
import layout.group.Guide;

/**
 * What one run of {@link LayoutHelper} works on.
 */
record LayoutContext(AbstractGraphLayout layout, Guide guide, LayoutSettings settings) {
}
