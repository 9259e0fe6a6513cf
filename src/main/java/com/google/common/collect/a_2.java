package com.google.common.collect;

import java.util.NoSuchElementException;

/**
 * f is a cursor between elements, ranging from 0 to e. next() reads at f and then advances, while
 * previous() steps back and then reads.
 */
abstract class a_2 extends UnmodifiableListIterator {

  private final int e;
  private int f;

  protected a_2(int size, int position) {
    // position may equal size, which starts the cursor after the last element.
    com.google.common.base.Preconditions.checkPositionIndex(position, size);
    this.e = size;
    this.f = position;
  }

  // Returns the element at the given index.
  protected abstract Object a(int index);

  @Override
  public final boolean hasNext() {
    return f < e;
  }

  @Override
  public final boolean hasPrevious() {
    return f > 0;
  }

  @Override
  public final Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return a(f++);
  }

  @Override
  public final int nextIndex() {
    return f;
  }

  @Override
  public final Object previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    return a(--f);
  }

  @Override
  public final int previousIndex() {
    return f - 1;
  }
}
