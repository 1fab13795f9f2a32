/*
 * Walks the set bits of a shared BitSet in ascending ordinal order, mapping each back to its
 * value; remove clears the bit in that same BitSet.
 */
package com.brinonix.services.common.util.enums;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Simple set iterator that is never intended to be multi-thread safe
 */
public class ExtensibleEnumSetIterator<E extends ExtensibleEnum<E>> implements Iterator<E> {
    
    private final ExtensibleEnumData<E> data;
    private final BitSet bits;
    /**
     * Starts at -1 before the first next, so the scan begins at ordinal 0.
     */
    private int lastIdx = -1;
    
    ExtensibleEnumSetIterator(ExtensibleEnumData<E> data, BitSet bits) {
        this.data = data;
        this.bits = bits;
    }
    
    private int nextIdx() {
        return lastIdx + 1;
    }
    
    public boolean hasNext() {
        return (bits.nextSetBit(nextIdx()) >= 0);
    }
    
    public E next() {
        this.lastIdx = bits.nextSetBit(nextIdx());
        if (lastIdx < 0) {
            throw new NoSuchElementException();
        }
        return data.lookup(lastIdx);
    }
    
    public void remove() {
        // Rejects a call before next or a second remove on the same element.
        if (lastIdx < 0 || !bits.get(lastIdx)) {
            throw new IllegalStateException("No current element");
        }
        bits.clear(lastIdx);
    }
    
}
