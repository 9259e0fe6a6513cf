package com.google.common.collect;

import java.util.NoSuchElementException;

public abstract class b_2 extends UnmodifiableIterator {
	protected b_2() {
	}

	private b_3 e = b_3.NOT_READY;

	private Object f;

	// Computes the next element; returns b() when there are no more elements.
	protected abstract Object a();

	// Marks the end of the iteration.
	protected final Object b() {
		e = b_3.DONE;
		return null;
	}

	@Override
	public final boolean hasNext() {
		// Once a() has thrown, every later call fails here instead of computing again.
		com.google.common.base.Preconditions.checkState(e != b_3.FAILED);
		return switch (e) {
			case DONE -> false;
			case READY -> true;
			default -> c();
		};
	}

	private boolean c() {
		e = b_3.FAILED; // stays FAILED if a() throws
		f = a();
		if (e != b_3.DONE) {
			e = b_3.READY;
			return true;
		}
		return false;
	}

	@Override
	public final Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// Resetting to NOT_READY makes the next hasNext() compute a fresh element. Clearing f
		// drops the reference to the returned object.
		e = b_3.NOT_READY;
		Object result = NullnessCasts.uncheckedCastNullableTToT(f);
		f = null;
		return result;
	}

	private enum b_3 {

		READY,

		NOT_READY,

		DONE,

		FAILED,
	}
}
