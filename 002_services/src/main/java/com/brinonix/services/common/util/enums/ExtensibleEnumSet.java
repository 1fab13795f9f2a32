/*
 * Holds a set of extensible enum values as a BitSet indexed by each value's ordinal. The per-class
 * enum data turns set bits back into values for iteration and toString, and its size at call time
 * bounds setAll and compliment, so values registered later are not covered by earlier calls. Bulk
 * operations combine BitSets directly and report a change by comparing cardinalities. Iterators
 * work on the live BitSet rather than a copy.
 */
package com.brinonix.services.common.util.enums;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * <P>A class like EnumSet but for ExtensibleEnums. Should look the same and be usable in
 * retained bean patterns like EnumSet. - (i.e. It is Serializable and permits cloning)
 * 
 * <P>Never intended to be multi-thread safe
 */
@SuppressWarnings("serial")
public final class ExtensibleEnumSet<E extends ExtensibleEnum<E>> extends AbstractSet<E> implements Cloneable,
        Serializable {
    
    /**
     * Checked in remove(Object) to reject objects of other types.
     */
    final Class<E> elementType;
    
    /**
     * Per-class registry shared with every set of the same type; it maps ordinals back to values.
     */
    final ExtensibleEnumData<E> elementData;
    
    /**
     * Bit n is set when the value with ordinal n is a member.
     */
    private BitSet bits;
    
    private ExtensibleEnumSet(Class<E> elementType, ExtensibleEnumData<E> elementData) {
        this.bits = new BitSet();
        this.elementType = elementType;
        this.elementData = elementData;
    }
    
    public static <E extends ExtensibleEnum<E>> ExtensibleEnumSet<E> noneOf(Class<E> cls) {
        ExtensibleEnumData<E> eed = ExtensibleEnum.getExtensibleEnumData(cls);
        return new ExtensibleEnumSet<E>(cls, eed);
    }
    
    public static <E extends ExtensibleEnum<E>> ExtensibleEnumSet<E> allOf(Class<E> cls) {
        ExtensibleEnumData<E> eed = ExtensibleEnum.getExtensibleEnumData(cls);
        ExtensibleEnumSet<E> ees = new ExtensibleEnumSet<E>(cls, eed);
        ees.setAll();
        return ees;
    }
    
    public static <E extends ExtensibleEnum<E>> ExtensibleEnumSet<E> copyOf(ExtensibleEnumSet<E> orig) {
        ExtensibleEnumSet<E> ees = new ExtensibleEnumSet<E>(orig.elementType, orig.elementData);
        // A fresh BitSet ORed with the original gives an independent copy, so later changes to
        // either set do not affect the other.
        ees.bits.or(orig.bits);
        return ees;
    }
    
    public boolean contains(E o) {
        return bits.get(o.ordinal());
    }
    
    public boolean containsAll(ExtensibleEnumSet<E> other) {
        // Clones the other set's bits and removes ours, so anything left is in the other set but
        // not here; e.g. ours {1,3} and other {1,2} leave {2}, so the result is false.
        BitSet left = (BitSet) other.bits.clone();
        left.andNot(bits);
        return left.isEmpty();
    }
    
    @Override
    public boolean isEmpty() {
        return bits.isEmpty();
    }
    
    public static <E extends ExtensibleEnum<E>> ExtensibleEnumSet<E> copyOf(Collection<E> orig) {
        if (orig instanceof ExtensibleEnumSet<?>) {
            @SuppressWarnings("unchecked")
            final ExtensibleEnumSet<E> ees = (ExtensibleEnumSet<E>) orig;
            return copyOf(ees);
        }
        // The element type comes from the first element, so an empty plain collection has nothing
        // to derive it from.
        if (orig.isEmpty()) {
            throw new IllegalArgumentException("Collection is empty");
        }
        final Iterator<E> iter = orig.iterator();
        final ExtensibleEnumSet<E> ees = of(iter.next());
        while (iter.hasNext()) {
            ees.add(iter.next());
        }
        return ees;
    }
    
    public static <E extends ExtensibleEnum<E>> ExtensibleEnumSet<E> complementOf(ExtensibleEnumSet<E> orig) {
        ExtensibleEnumSet<E> ees = copyOf(orig);
        // Flips only ordinals 0 to size-1 as registered at this moment.
        ees.compliment();
        return ees;
    }
    
    public static <E extends ExtensibleEnum<E>> ExtensibleEnumSet<E> of(E e1) {
        // The declaring class is used instead of getClass, so constants with their own class body
        // find the parent type's data.
        Class<E> cls = e1.getDeclaringClass();
        ExtensibleEnumData<E> eed = ExtensibleEnum.getExtensibleEnumData(cls);
        ExtensibleEnumSet<E> ees = new ExtensibleEnumSet<E>(cls, eed);
        ees.bits.set(e1.ordinal());
        return ees;
    }
    
    public static <E extends ExtensibleEnum<E>> ExtensibleEnumSet<E> of(E e1, E... rest) {
        ExtensibleEnumSet<E> ees = of(e1);
        for (E e : rest) {
            ees.bits.set(e.ordinal());
        }
        return ees;
    }
    
    public static <E extends ExtensibleEnum<E>> ExtensibleEnumSet<E> range(E from, E to) {
        // compareTo compares ordinals, so a reversed range is rejected.
        if (from.compareTo(to) > 0) {
            throw new IllegalArgumentException(from.toString() + " > " + to);
        }
        ExtensibleEnumSet<E> ees = noneOf(from.getDeclaringClass());
        // both end points are included
        ees.bits.set(from.ordinal(), to.ordinal() + 1);
        return ees;
    }
    
    @Override
    public ExtensibleEnumSet<E> clone() {
        return copyOf(this);
    }
    
    @Override
    public int size() {
        return bits.cardinality();
    }
    
    @Override
    public ExtensibleEnumSetIterator<E> iterator() {
        // The iterator reads and clears this set's own BitSet, so its remove changes the set.
        return new ExtensibleEnumSetIterator<E>(elementData, bits);
    }
    
    @Override
    public void clear() {
        bits.clear();
    }
    
    public void setAll() {
        // Covers ordinals 0 to size-1; e.g. five registered values set bits 0-4.
        bits.set(0, elementData.size());
    }
    
    public void and(ExtensibleEnumSet<E> other) {
        bits.and(other.bits);
    }
    
    public void andNot(ExtensibleEnumSet<E> other) {
        bits.andNot(other.bits);
    }
    
    public void or(ExtensibleEnumSet<E> other) {
        bits.or(other.bits);
    }
    
    public void xor(ExtensibleEnumSet<E> other) {
        bits.xor(other.bits);
    }
    
    public void compliment() {
        bits.flip(0, elementData.size());
    }
    
    public boolean intersects(ExtensibleEnumSet<E> other) {
        return bits.intersects(other.bits);
    }
    
    @Override
    public boolean add(E perm) {
        // Returns true only when the bit was clear before, matching Set.add.
        final int bit = perm.ordinal();
        final boolean old = bits.get(bit);
        bits.set(bit);
        return !old;
    }
    
    public boolean addAll(ExtensibleEnumSet<E> other) {
        // Each bulk method reports a change by comparing cardinality before and after the BitSet
        // operation.
        final int count = bits.cardinality();
        or(other);
        return (count != bits.cardinality());
    }
    
    public boolean retainAll(ExtensibleEnumSet<E> other) {
        final int count = bits.cardinality();
        and(other);
        return (count != bits.cardinality());
    }
    
    public boolean removeAll(ExtensibleEnumSet<E> other) {
        final int count = bits.cardinality();
        andNot(other);
        return (count != bits.cardinality());
    }
    
    public boolean remove(E perm) {
        // Unlike remove(Object), this overload does no type check and uses the ordinal directly.
        final int bit = perm.ordinal();
        final boolean old = bits.get(bit);
        bits.clear(bit);
        return old;
    }
    
    @Override
    public boolean remove(Object o) {
        // Only instances of elementType (including constants with their own class body) are
        // cleared; anything else, including null, returns false.
        if (elementType.isInstance(o)) {
            final int bit = ((ExtensibleEnum<?>) o).ordinal();
            final boolean old = bits.get(bit);
            bits.clear(bit);
            return old;
        }
        return false;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append("ExtensibleEnumSet[");
        int idx = bits.nextSetBit(0);
        if (idx >= 0) {
            sb.append(elementData.lookup(idx));
            // Searching from idx+1 can only return -1 or a value of at least 1, so > 0 ends the
            // loop exactly when no bits remain; e.g. bits {0,2} print ExtensibleEnumSet[x,y],
            // where x and y are the toString of the values with ordinals 0 and 2.
            while ((idx = bits.nextSetBit(idx + 1)) > 0) {
                sb.append(',').append(elementData.lookup(idx));
            }
        }
        return sb.append(']').toString();
    }
    
    private static final long serialVersionUID = -4412023957408369123L;
    
}
