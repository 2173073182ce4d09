/*
 * Callback that receives one Line2D per visit call.
 */
package app.diagram;

import java.awt.geom.Line2D;

interface LineVisitor {
    void visit(Line2D line);
}
