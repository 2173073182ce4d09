/*
 * Write side of a key-translating provider: each set overload translates the key with translateKey
 * and, when the result is not null, stores the value in the delegate under the translated key.
 * Writes whose key translates to null are dropped without error.
 */
package app.layout;

import app.graph.Group;
import app.graph.NodeMap;

class DelegatingDataSink extends KeyTranslatingProvider implements Group
  {
    private final TraceMapper mapper;
    Group delegate3;

    DelegatingDataSink(TraceMapper mapper, NodeMap delegate)
      {
        super(mapper, delegate);
        this.mapper = mapper;
        // The delegate must also implement Group; otherwise this cast throws ClassCastException
        // during construction.
        this.delegate3 = (Group)delegate;
      }

    public void set(Object key, Object value)
      {
        Object trKey = translateKey(key);
        if (trKey != null)
          {
            this.delegate3.set(trKey, value);
          }
      }

    public void set(Object key, int value)
      {
        Object trKey = translateKey(key);
        if (trKey != null)
          {
            this.delegate3.set(trKey, value);
          }
      }

    public void set(Object key, double value)
      {
        Object trKey = translateKey(key);
        if (trKey != null)
          {
            this.delegate3.set(trKey, value);
          }
      }

    public void set(Object key, boolean value)
      {
        Object trKey = translateKey(key);
        if (trKey != null)
          {
            this.delegate3.set(trKey, value);
          }
      }
  }
