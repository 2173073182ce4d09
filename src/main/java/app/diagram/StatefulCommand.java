/*
 * Base for timed tasks that hold x and y values, a from size, a to size and a scaler, and record
 * them into a RotatedComponent state. sizeTo is wrapped in a SizeTracker bound to this command.
 * scaleTo sets the scale and at once stores the current values into state. release passes state to
 * the optional snapshot holder, removes it from the model and clears the field.
 */
package app.diagram;

import s.anim.Scaler;
import s.anim.Size;
import s.anim.Values;

abstract class StatefulCommand extends Task {
  
  final Host owner;
  
  final Model model;
  
  final Values xValues;
  
  final Values yValues;
  
  final Size sizeFrom;
  
  final Size sizeTo;
  
  final Scaler scaler;
  
  final ScrollRestorer snapshotHolder;
  
  RotatedComponent state;
  
  boolean pending;
  
  SnapshotState initial;

  /**
   * Instantiate a state command.
   */
  StatefulCommand(Host owner, Model model, Values xValues,
          Values yValues, Size sizeFrom, Size sizeTo,
          Scaler scaler, Phase phase, long delay,
          ScrollRestorer snapshotHolder, SnapshotState predecessorState) {
    super(phase, delay);
    this.owner = owner;
    this.model = model;
    this.xValues = xValues;
    this.yValues = yValues;
    this.sizeFrom = sizeFrom;
    // storeState reads the to width and height from this tracker, not from the raw size that was
    // passed in.
    this.sizeTo = new SizeTracker(this, sizeTo);
    this.scaler = scaler;
    this.snapshotHolder = snapshotHolder;
    pending = true;
    initial = predecessorState;
  }

  public void scaleTo(double scale) {
    scaler.setScale(scale);
    storeState(state);
  }

  public void release() {
    if (snapshotHolder != null) {
      snapshotHolder.releaseState(state);
    }
    model.removeState(state);
    state = null;
    super.release();
  }

  /**
   * Store the current values and sizes to the specified state.
   * @param state the target state
   */
  void storeState(RotatedComponent state) {
    // Parameter slots 0 to 5 hold x values, y values, from width, from height, to width and to
    // height in that order, and any reader must use the same indices.
    RotatedComponent.getTransformParams(state)[0] = xValues.getValues();
    RotatedComponent.getTransformParams(state)[1] = yValues.getValues();
    RotatedComponent.getTransformParams(state)[2] = sizeFrom.getWidth();
    RotatedComponent.getTransformParams(state)[3] = sizeFrom.getHeight();
    RotatedComponent.getTransformParams(state)[4] = sizeTo.getWidth();
    RotatedComponent.getTransformParams(state)[5] = sizeTo.getHeight();
  }
}
