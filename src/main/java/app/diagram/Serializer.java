/*
 * Strategy for writing, reading and copying one object through a StreamContext; copy takes both a
 * source and a target context.
 */
package app.diagram;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface Serializer {
  void write(StreamContext context, Object obj, ObjectOutputStream out)
              throws IOException;
  Object read(StreamContext context, ObjectInputStream in)
             throws IOException;
  Object copy(StreamContext context, Object obj,
              StreamContext target);
}
