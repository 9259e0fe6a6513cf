package com.google.common.collect;

import java.util.NoSuchElementException;

/**
 * position is a cursor between elements, ranging from 0 to size. next() reads at position and then
 * advances, while
 * previous() steps back and then reads.
 */
abstract class IndexedListIterator extends UnmodifiableListIterator {

  private final int size;
  private int position;

  protected IndexedListIterator(int size, int position) {
    // position may equal size, which starts the cursor after the last element.
    com.google.common.base.Preconditions.checkPositionIndex(position, size);
    this.size = size;
    this.position = position;
  }

  // Returns the element at the given index.
  protected abstract Object get(int index);

  @Override
  public final boolean hasNext() {
    return position < size;
  }

  @Override
  public final boolean hasPrevious() {
    return position > 0;
  }

  @Override
  public final Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return get(position++);
  }

  @Override
  public final int nextIndex() {
    return position;
  }

  @Override
  public final Object previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    return get(--position);
  }

  @Override
  public final int previousIndex() {
    return position - 1;
  }
}
