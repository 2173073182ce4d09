package app.diagram;

import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * Immutable mouse event with double coordinates and an optional auxiliary object. The other fields
 * follow the AWT MouseEvent fields.
 */
public class Mouse2DEvent extends EventObject {
  private final Object extra;
  private final double x;
  private final double y;
  private final int id;
  private final long when;
  private final int modifiers;
  private final int button;
  private final int clickCount;
  private final boolean popupTrigger;

  /**
   * The type ids reuse the AWT constants, so getId can be compared directly with MouseEvent ids.
   */
  public static final int MOUSE_PRESSED = MouseEvent.MOUSE_PRESSED;
  public static final int MOUSE_DRAGGED = MouseEvent.MOUSE_DRAGGED;
  public static final int MOUSE_RELEASED = MouseEvent.MOUSE_RELEASED;
  public static final int MOUSE_CLICKED = MouseEvent.MOUSE_CLICKED;
  public static final int MOUSE_ENTERED = MouseEvent.MOUSE_ENTERED;
  public static final int MOUSE_EXITED = MouseEvent.MOUSE_EXITED;
  public static final int MOUSE_MOVED = MouseEvent.MOUSE_MOVED;

  /**
   * Return the x coordinate of the event.
   */
  public double getX() {
    return x;
  }

  /**
   * Return the y coordinate of the event.
   */
  public double getY() {
    return y;
  }

  /**
   * Return the event type.
   * @return the type, usually one of {@link #MOUSE_PRESSED},
   *  {@link #MOUSE_DRAGGED}, {@link #MOUSE_RELEASED},
   *  {@link #MOUSE_CLICKED}, {@link #MOUSE_ENTERED},
   *  {@link #MOUSE_EXITED}, or {@link #MOUSE_MOVED}.
   */
  public int getId() {
    return id;
  }

  /**
   * Return the time when the event has been generated.
   */
  public long getWhen() {
    return when;
  }

  /**
   * Return the modifiers specified when the event was created.
   * @see java.awt.event.MouseEvent
   */
  public int getModifiers() {
    // For events built from a MouseEvent this holds the extended modifiers (the _DOWN_MASK bits),
    // not the older modifier bits.
    return modifiers;
  }

  /**
   * Retrieve the button associated with this event.
   * @see java.awt.event.MouseEvent
   */
  public int getButton() {
    return button;
  }

  /**
   * Retrieve the click count associated with this event.
   */
  public int getClickCount() {
    return clickCount;
  }

  /**
   * Check whether this event triggers a popup.
   */
  public boolean isPopupTrigger() {
    return popupTrigger;
  }

  /**
   * Retrieve the auxiliary data associated with this event.
   * @return the auxiliary data, or <code>null</code> if none has been
   *  attached
   */
  public Object getAuxiliary() {
    return extra;
  }

  public Mouse2DEvent(Object source, int id, long when, int modifiers,
                      double x, double y, int button, int clickCount,
                      boolean popupTrigger) {
    this(source, null, id, when, modifiers, x, y, button, clickCount,
         popupTrigger);
  }

  public Mouse2DEvent(Object source, Object extra, int id, long when,
                      int modifiers, double x, double y, int button,
                      int clickCount, boolean popupTrigger) {
    super(source);
    this.extra = extra;
    this.x = x;
    this.y = y;
    this.id = id;
    this.when = when;
    this.modifiers = modifiers;
    this.button = button;
    this.clickCount = clickCount;
    this.popupTrigger = popupTrigger;
  }

  /**
   * x and y are supplied separately. The AWT event's own coordinates are not used.
   */
  public Mouse2DEvent(Object source, double x, double y,
                      MouseEvent event) {
    this(source, null, x, y, event);
  }

  public Mouse2DEvent(Object source, Object extra, double x, double y,
                      MouseEvent event) {
    // Only the id, time, extended modifiers, button, click count and popup flag are taken from the
    // AWT event.
    this(source, extra, event.getID(), event.getWhen(),
         event.getModifiersEx(), x, y, event.getButton(),
         event.getClickCount(), event.isPopupTrigger());
  }

  public String toString() {
    // Ids other than the seven mouse types print as unknown.
    String id = "unknown";
    switch (this.id) {
    case MOUSE_CLICKED:
      id = "MOUSE_CLICKED";
      break;
    case MOUSE_ENTERED:
      id = "MOUSE_ENTERED";
      break;
    case MOUSE_EXITED:
      id = "MOUSE_EXITED";
      break;
    case MOUSE_PRESSED:
      id = "MOUSE_PRESSED";
      break;
    case MOUSE_RELEASED:
      id = "MOUSE_RELEASED";
      break;
    case MOUSE_MOVED:
      id = "MOUSE_MOVED";
      break;
    case MOUSE_DRAGGED:
      id = "MOUSE_DRAGGED";
      break;
    }
    if (Painter.flag) {
      id = "unknown";
    }
    // Example output: Mouse2DEvent[x=1.5, y=2.0, id=MOUSE_PRESSED, when=…, modifiers=…, button=1,
    // clickCount=1, popupTrigger=false].
    return new StringBuffer().append("Mouse2DEvent[x=").append(x)
        .append(", y=").append(y).append(", id=").append(id)
        .append(", when=").append(when).append(", modifiers=")
        .append(modifiers).append(", button=").append(button)
        .append(", clickCount=").append(clickCount)
        .append(", popupTrigger=").append(popupTrigger).append("]")
        .toString();
  }
}
