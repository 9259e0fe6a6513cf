package com.google.common.collect;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class d0_2 {

	public static w_2 b(Map map, support.ObjectSupplier supplier) {
		return new a_2(map, supplier);
	}



	private static class a_2 extends c_2 {

		/**
		 * The supplier is transient and is not written by default serialization.
		 */
		transient support.ObjectSupplier j;

		a_2(Map map, support.ObjectSupplier factory) {
			super(map);
			this.j = (support.ObjectSupplier) support.Checks.checkNotNull(factory);
		}

		@Override
		Map c() {
			return q();
		}

		@Override
		Set d() {
			return r();
		}

		@Override
		protected List o() {
			// Each new key gets a fresh list from the supplier, and the cast requires the supplier
			// to return a List.
			return (List) j.get();
		}

		private static final long serialVersionUID = 0;

	}

	static boolean a(a0_2 multimapEntry, Object obj) {
		if (obj == multimapEntry) {
			return true;
		} else if (obj instanceof a0_2) {
			a0_2 other = (a0_2) obj;
			// Identity is checked first; otherwise entries match when their a() values are equal.
			return multimapEntry.a().equals(other.a());
		}
		return false;
	}

}
