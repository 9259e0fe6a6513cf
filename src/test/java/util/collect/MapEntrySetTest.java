/*
 * Checks that MapEntrySet's contains and remove pass Map.Entry arguments to the subclass's
 * matchesEntry and removeEntry, and return false for other arguments without calling them.
 */
package util.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MapEntrySetTest {

	@Test
	public void containsAndRemoveHandEntriesToSubclass() {
		List<Object> seen = new ArrayList<>();
		// Each hook records what it receives, so the test can count which calls reached the
		// subclass.
		MapEntrySet set = new MapEntrySet() {
			public boolean matchesEntry(Map.Entry<?, ?> element) {
				seen.add(element);
				return "k".equals(element.getKey());
			}

			public boolean removeEntry(Map.Entry<?, ?> element) {
				seen.add(element);
				return true;
			}

			public int getSize() {
				return 0;
			}

			public Iterator<Object> iterator() {
				return new ArrayList<>().iterator();
			}

			public boolean add(Object element) {
				return false;
			}
		};
		SimpleEntry<String, Integer> entry = new SimpleEntry<>("k", 1);
		assertTrue(set.contains(entry));
		assertFalse(set.contains(new SimpleEntry<>("j", 1)));
		assertTrue(set.remove(entry));
		// A bare key and null are not entries, so they return false without reaching the subclass.
		assertFalse(set.contains("k"));
		assertFalse(set.contains(null));
		assertFalse(set.remove("k"));
		// Only the three calls with entries are recorded: two from contains and one from remove.
		assertEquals(3, seen.size());
	}
}
