/*
 * Builds list multimaps on a caller-supplied map whose per-key value lists come from a
 * caller-supplied factory, and holds a shared equality helper. newListMultimap wraps both in
 * CustomListMultimap, which asks the supplier for a fresh List each time a collection is created,
 * and writes the supplier and the backing map out by hand during serialization.
 */
package com.google.common.collect;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ListMultimaps {

	public static ListMultimap newListMultimap(Map map, com.google.common.base.Supplier supplier) {
		return new CustomListMultimap(map, supplier);
	}



	private static class CustomListMultimap extends MapBasedListMultimap {

		/**
		 * The supplier is transient, so writeObject writes it, with the backing map, and
		 * readObject restores both.
		 */
		transient com.google.common.base.Supplier factory;

		CustomListMultimap(Map map, com.google.common.base.Supplier factory) {
			super(map);
			// A null supplier is rejected at construction.
			this.factory = com.google.common.base.Preconditions.checkNotNull(factory);
		}

		@Override
		public Map asMap() {
			return createMaybeNavigableAsMap();
		}

		@Override
		public Set keySet() {
			return createMaybeNavigableKeySet();
		}

		@Override
		protected List createCollection() {
			// The cast is unchecked, so a supplier that returns something other than a List fails
			// here with ClassCastException.
			return (List) factory.get();
		}

		private void writeObject(java.io.ObjectOutputStream stream) throws java.io.IOException {
			stream.defaultWriteObject();
			stream.writeObject(factory);
			stream.writeObject(backingMap());
		}

		private void readObject(java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException {
			// Reads must mirror writeObject's order: default fields, then the supplier, then the
			// map handed to setMap.
			stream.defaultReadObject();
			factory = (com.google.common.base.Supplier) stream.readObject();
			setMap((Map) stream.readObject());
		}

		private static final long serialVersionUID = 0;

	}

	static boolean equalsImpl(Multimap multimapEntry, Object obj) {
		if (obj == multimapEntry) {
			return true;
		} else if (obj instanceof Multimap) {
			Multimap other = (Multimap) obj;
			// Identity is checked first; otherwise entries match when their asMap() values are equal.
			return multimapEntry.asMap().equals(other.asMap());
		}
		return false;
	}

}
