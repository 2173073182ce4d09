/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Tells when a print job has finished.
 */
public class PrintProgress {
  private final CountDownLatch done = new CountDownLatch(1);

  public void complete() {
    done.countDown();
  }

  public boolean isComplete() {
    return done.getCount() == 0;
  }

  /**
   * Waits up to the given time for the job to finish and tells whether it did.
   */
  public boolean await(long millis) throws InterruptedException {
    return done.await(millis, TimeUnit.MILLISECONDS);
  }
}
