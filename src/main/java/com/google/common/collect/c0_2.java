package com.google.common.collect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keys go into a TreeMap ordered by the given comparator. Each key's values go into an ArrayList
 * sized to expectedValuesPerKey, which defaults to 2.
 */
public abstract class c0_2 {
	private c0_2() {
	}

	private static final int DEFAULT_EXPECTED_KEYS = 8;

	public static abstract class d_2 {
		d_2() {
		}

		abstract Map c();


		public c_2 a() {
			return b(d_2.DEFAULT_EXPECTED_VALUES_PER_KEY);
		}

		private static final int DEFAULT_EXPECTED_VALUES_PER_KEY = 2;

		public c_2 b(final int expectedValuesPerKey) {
			CollectPreconditions.checkNonnegative(expectedValuesPerKey, "expectedValuesPerKey");
			return new c_2() {
				@Override
				public ListMultimap c() {
					// Every c() call creates a new map, so one builder yields independent
					// instances.
					return d0_2.b(
							d_2.this.c(), new c0_2.b_2(expectedValuesPerKey));
				}
			};
		}

	}

	private static final class b_2 implements com.google.common.base.Supplier, Serializable {
		private final int e;

		b_2(final int expectedValuesPerKey) {
			// The count is checked again here, so the supplier holds a validated value however it
			// is reached.
			this.e = CollectPreconditions.checkNonnegative(expectedValuesPerKey, "expectedValuesPerKey");
		}

		@Override
		public List get() {
			return new ArrayList<>(e);
		}
	}

	public static abstract class c_2 extends c0_2 {
		c_2() {
		}

		public abstract ListMultimap c();
	}

	public static d_2 a() {
		return b(Ordering.natural());
	}

	public static d_2 b(final Comparator comparator) {
		com.google.common.base.Preconditions.checkNotNull(comparator);
		return new d_2() {
			@Override
			Map c() {
				return new TreeMap(comparator);
			}
		};
	}
}
