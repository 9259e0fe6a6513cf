package com.google.common.collect;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

abstract class c_2 extends d_2 implements w_2 {

	protected c_2(Map map) {
		super(map);
	}

	@Override
	Collection u(Collection collection) {
		// Values are exposed as unmodifiable lists, so their order and index access are kept.
		return Collections.unmodifiableList((List) collection);
	}

	@Override
	Collection v(Object key, Collection collection) {
		return w(key, (List) collection, null);
	}

	/**
	 * Keep this value fixed so existing serialized forms still load.
	 */
	private static final long serialVersionUID = 6588350623831699109L;

	@Override
	public Map a() {
		return super.a();
	}

	@Override
	public boolean equals(Object object) {
		return super.equals(object);
	}

	@Override
	public boolean put(Object key,  Object value) {
		return super.put(key, value);
	}
}
