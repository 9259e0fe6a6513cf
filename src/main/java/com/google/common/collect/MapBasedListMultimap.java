/*
 * Narrows a map-backed multimap to list semantics. Value collections are treated as Lists, so
 * read-only and wrapped views come back as List views, and get, removeAll and replaceValues are
 * re-typed to return List.
 */
package com.google.common.collect;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

abstract class MapBasedListMultimap extends AbstractMapBasedMultimap implements ListMultimap {

	protected MapBasedListMultimap(Map map) {
		super(map);
	}

	@Override
	Collection unmodifiableCollectionSubclass(Collection collection) {
		// Relies on each stored collection being a List; any other collection type throws
		// ClassCastException here.
		return Collections.unmodifiableList((List) collection);
	}

	@Override
	Collection wrapCollection(Object key, Collection collection) {
		return wrapList(key, (List) collection, null);
	}

	private static final long serialVersionUID = 6588350623831699109L;

	@Override
	public Map asMap() {
		return super.asMap();
	}

	@Override
	public boolean equals(Object object) {
		return super.equals(object);
	}

	@Override
	public boolean put(Object key,  Object value) {
		return super.put(key, value);
	}

	// The ListMultimap views of get, removeAll and replaceValues.
	@Override
	public List get(Object key) {
		return (List) super.get(key);
	}

	@Override
	public List removeAll(Object key) {
		return (List) super.removeAll(key);
	}

	@Override
	public List replaceValues(Object key, Iterable values) {
		return (List) super.replaceValues(key, values);
	}
}
