package app.graph.layout;

/**
 * The port group of the target end: the same group as at the source end.
 */
class TargetGroupProvider extends SourceGroupProvider {
  TargetGroupProvider(ConstraintApplier applier) {
    super(applier);
  }
}
