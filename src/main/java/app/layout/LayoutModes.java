package app.layout;

/**
 * Holds the byte constants of two layout modes.
 */
public final class LayoutModes
{
  /**
   * The first mode.
   */
  public static final byte MODE_A = 0;

  /**
   * The second mode.
   */
  public static final byte MODE_B = 1;


  /**
   * The private constructor prevents instances, since the class only holds the mode constants.
   */
  private LayoutModes()
  {
  }

}
