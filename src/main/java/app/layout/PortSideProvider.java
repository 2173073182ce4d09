package app.layout;

/**
 * A layout that tells the side its ports are seen from, as an orientation of
 * {@link ItemResolver}.
 */
public interface PortSideProvider {
  byte portSide();
}
