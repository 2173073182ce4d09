package layout.hierarchic.sameLayer;

/**
 * The label data a {@link LayoutDataProvider} hands out.
 */
public interface LabelInfo {
}
