/*
 * Collects string values per key in insertion order, duplicates kept; getValues returns a
 * read-only view, live for known keys and empty, never null, for unknown ones.
 */
package lt.fennerel.tv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiValueStore {
    private Map valuesByKey = new HashMap<>();
    public final static String ON_RENDERED_FIRST_FRAME = "onRenderedFirstFrame";

    public MultiValueStore() {
    }

    public void addValue(String key, String value) {
        if ( valuesByKey.containsKey(key)) {
            List values = (List)valuesByKey.get(key);
            values.add(value);
        } else {
            // Arrays.asList is fixed-size; the ArrayList copy lets later addValue calls grow it.
            valuesByKey.put(key, new ArrayList<>(Arrays.asList(value)));
        }
    }
    public void clear() {
        valuesByKey = new HashMap<>();
    }

    public List getValues(String key) {
        if ( valuesByKey.containsKey(key)) {
            return Collections.unmodifiableList((List)valuesByKey.get(key));
        }
        return Collections.unmodifiableList(new ArrayList());
    }
}
