/*
 * Builds list multimaps whose keys sit in a TreeMap. The call chain runs treeKeys, then
 * arrayListValues, then build: the key builder supplies each new map through createMap, and the
 * value builder wraps that map with a supplier that gives every key its own ArrayList.
 */
package com.google.common.collect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class SortedKeyMultimapBuilder {
	private SortedKeyMultimapBuilder() {
	}

	private static final int DEFAULT_EXPECTED_KEYS = 8;

	public static abstract class MultimapBuilderWithKeys {
		MultimapBuilderWithKeys() {
		}

		abstract Map createMap();


		public ListMultimapBuilder arrayListValues() {
			return arrayListValues(MultimapBuilderWithKeys.DEFAULT_EXPECTED_VALUES_PER_KEY);
		}

		private static final int DEFAULT_EXPECTED_VALUES_PER_KEY = 2;

		/**
		 * A negative expectedValuesPerKey fails here, before any builder is returned, so the error
		 * surfaces at setup instead of at the first build.
		 */
		public ListMultimapBuilder arrayListValues(final int expectedValuesPerKey) {
			CollectPreconditions.checkNonnegative(expectedValuesPerKey, "expectedValuesPerKey");
			return new ListMultimapBuilder() {
				@Override
				public ListMultimap build() {
					// Every build() call creates a new map, so one builder yields independent
					// instances.
					return ListMultimaps.newListMultimap(
							MultimapBuilderWithKeys.this.createMap(), new SortedKeyMultimapBuilder.ArrayListSupplier(expectedValuesPerKey));
				}
			};
		}

	}

	/**
	 * Each get() returns a new, empty list with room for expectedValuesPerKey values, which is 2
	 * when arrayListValues() is called without an argument.
	 */
	private static final class ArrayListSupplier implements com.google.common.base.Supplier, Serializable {
		private final int expectedValuesPerKey;

		ArrayListSupplier(final int expectedValuesPerKey) {
			this.expectedValuesPerKey = CollectPreconditions.checkNonnegative(expectedValuesPerKey, "expectedValuesPerKey");
		}

		@Override
		public List get() {
			return new ArrayList<>(expectedValuesPerKey);
		}
	}

	public static abstract class ListMultimapBuilder extends SortedKeyMultimapBuilder {
		ListMultimapBuilder() {
		}

		public abstract ListMultimap build();
	}

	public static MultimapBuilderWithKeys treeKeys() {
		return treeKeys(Ordering.natural());
	}

	/**
	 * The comparator both orders and merges keys: two keys it ranks as equal share one value list
	 * in the TreeMap.
	 */
	public static MultimapBuilderWithKeys treeKeys(final Comparator comparator) {
		com.google.common.base.Preconditions.checkNotNull(comparator);
		return new MultimapBuilderWithKeys() {
			@Override
			Map createMap() {
				return new TreeMap(comparator);
			}
		};
	}
}
