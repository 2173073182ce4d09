package layout.hierarchic.sameLayer;

/**
 * An item that may carry an annotation, such as a preferred value handed on to the items made
 * from it.
 */
interface Annotated {
  Object getAnnotation();
}
