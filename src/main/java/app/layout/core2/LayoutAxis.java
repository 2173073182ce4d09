package app.layout.core2;

/**
 * A column or row of a partition grid as the placement sees it: its position and size, the space
 * its nodes keep from its two borders, and its least size. The implementations answer under the
 * names of a column's box: getLeft is the position, getHeight the size, getTop and getRight the
 * two insets, getWidth the least size; setWidth and setLeft set position and size.
 */
public interface LayoutAxis {
    double getLeft();

    double getTop();

    double getRight();

    void setLeft(double size);

    double getWidth();

    void setWidth(double position);

    double getHeight();

    default double getPos() {
        return getLeft();
    }

    default void setPos(double position) {
        setWidth(position);
    }

    default double getSize() {
        return getHeight();
    }

    default void setSize(double size) {
        setLeft(size);
    }

    default double getMinDist() {
        return getTop();
    }

    default double getMaxDist() {
        return getRight();
    }

    default double getMaxSize() {
        return getWidth();
    }
}
