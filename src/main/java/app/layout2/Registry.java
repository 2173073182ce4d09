package app.layout2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
*   Serializable holder of a counter and a map of entries.
*/
class Registry implements Serializable {

    /**
     * Serializable, so entries needs serializable keys and values for the holder to serialize.
     */
    int count = 0;
    Map entries = new HashMap();
}
