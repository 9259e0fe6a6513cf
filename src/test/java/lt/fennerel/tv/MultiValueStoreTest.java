/*
 * MultiValueStore keeps each key's values in insertion order, duplicates included, and hands them
 * out as lists that cannot be changed; an unknown key gives an empty one.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MultiValueStoreTest {

	@Test
	public void valuesPerKeyInOrderAndClear() {
		MultiValueStore store = new MultiValueStore();
		store.addValue("k", "a");
		store.addValue("k", "b");
		store.addValue("k", "a");
		store.addValue("j", "c");
		List view = store.getValues("k");
		assertEquals(Arrays.asList("a", "b", "a"), view);
		assertEquals(Arrays.asList("c"), store.getValues("j"));

		List unknown = store.getValues("x");
		assertTrue(unknown.isEmpty());
		assertThrows(UnsupportedOperationException.class, () -> unknown.add("y"));
		assertThrows(UnsupportedOperationException.class, () -> view.add("y"));

		store.clear();
		store.addValue("k", "z");
		// A list taken before clear keeps its old values, so clear does not empty lists already
		// handed out.
		assertEquals(Arrays.asList("a", "b", "a"), view);
		assertEquals(Arrays.asList("z"), store.getValues("k"));
	}
}
