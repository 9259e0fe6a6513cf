package com.google.common.collect;

import java.util.NoSuchElementException;

public abstract class ComputingIterator extends UnmodifiableIterator {
	protected ComputingIterator() {
	}

	private State state = State.NOT_READY;

	private Object next;

	// Computes the next element; returns endOfData() when there are no more elements.
	protected abstract Object computeNext();

	// Marks the end of the iteration.
	protected final Object endOfData() {
		state = State.DONE;
		return null;
	}

	@Override
	public final boolean hasNext() {
		// Once computeNext() has thrown, every later call fails here instead of computing again.
		com.google.common.base.Preconditions.checkState(state != State.FAILED);
		return switch (state) {
			case DONE -> false;
			case READY -> true;
			default -> tryToComputeNext();
		};
	}

	private boolean tryToComputeNext() {
		state = State.FAILED; // stays FAILED if computeNext() throws
		next = computeNext();
		if (state != State.DONE) {
			state = State.READY;
			return true;
		}
		return false;
	}

	@Override
	public final Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// Resetting to NOT_READY makes the next hasNext() compute a fresh element. Clearing next
		// drops the reference to the returned object.
		state = State.NOT_READY;
		Object result = NullnessCasts.uncheckedCastNullableTToT(next);
		next = null;
		return result;
	}

	private enum State {

		READY,

		NOT_READY,

		DONE,

		FAILED,
	}
}
