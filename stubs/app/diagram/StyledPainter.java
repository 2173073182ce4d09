/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Paints a figure with colours and a style.
 */
public interface StyledPainter {
  void paint(Figure context, Graphics2D g);

  Color getFillColor();

  void setFillColor(Color color);

  Color getLineColor();

  void setLineColor(Color color);

  Color getBorderColor();

  void setBorderColor(Color color);

  PortStyle getStyle();

  void setStyle(PortStyle style);
}
