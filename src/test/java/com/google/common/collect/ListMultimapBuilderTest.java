/*
 * Checks the multimaps built by SortedKeyMultimapBuilder, which keep keys sorted by natural order
 * or by a comparator and keep each key's values in insertion order, duplicates included. It also
 * checks that a serialized copy keeps its entries and comparator, that each build gives a separate
 * map, that get returns a live view, and that bad arguments are refused.
 */
package com.google.common.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ListMultimapBuilderTest {

	@Test
	public void keysSortedValuesInOrder() {
		ListMultimap map = SortedKeyMultimapBuilder.treeKeys().arrayListValues().build();
		map.put("b", 2);
		map.put("a", 3);
		map.put("b", 1);
		map.put("b", 2);
		// Keys come out sorted even though b was put first.
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(map.keySet().toArray()));
		// Duplicates stay, in the order they were put.
		assertEquals(Arrays.asList(2, 1, 2), map.get("b"));
		assertEquals("{a=[3], b=[2, 1, 2]}", map.toString());
		// An absent key gives an empty list, not null.
		assertTrue(map.get("c").isEmpty());
		List removed = map.removeAll("b");
		assertEquals(Arrays.asList(2, 1, 2), removed);
		// The list that removeAll returns cannot be changed.
		assertThrows(UnsupportedOperationException.class, () -> removed.add(4));
		// size counts entries, not keys; only a=[3] is left.
		assertEquals(1, map.size());
	}

	@Test
	public void serializedCopyKeepsEntriesAndTakesNewKeys() throws Exception {
		ListMultimap map = SortedKeyMultimapBuilder.treeKeys(Collections.reverseOrder()).arrayListValues().build();
		map.put("a", 1);
		map.put("a", 2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(map);
		}
		ListMultimap copy = (ListMultimap) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		copy.put("b", 3);
		// The reverse comparator survived serialization, so the new key b sorts before a.
		assertEquals("{b=[3], a=[1, 2]}", copy.toString());
		assertEquals(3, copy.size());
	}

	@Test
	public void comparatorBuildersAndChecks() {
		// The 1 is the expected number of values per key; a negative number is refused below.
		SortedKeyMultimapBuilder.ListMultimapBuilder builder = SortedKeyMultimapBuilder.treeKeys(Collections.reverseOrder()).arrayListValues(1);
		ListMultimap first = builder.build();
		ListMultimap second = builder.build();
		first.put(1, "x");
		first.put(2, "y");
		assertEquals(Arrays.asList(2, 1), Arrays.asList(first.keySet().toArray()));
		// Each build returns its own map, so puts into first do not reach second.
		assertTrue(second.isEmpty());

		List view = first.get(1);
		view.add("w");
		// get returns a view backed by the map, so adding to the view adds to that key's values.
		assertEquals(Arrays.asList("x", "w"), first.get(1));

		assertThrows(IllegalArgumentException.class, () -> SortedKeyMultimapBuilder.treeKeys().arrayListValues(-1));
		assertThrows(NullPointerException.class, () -> SortedKeyMultimapBuilder.treeKeys(null));
	}
}
