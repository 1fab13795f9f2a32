package com.brinonix.services.common.util.enums;

import java.lang.reflect.Array;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maintains the enum values table and the name map
 */
class ExtensibleEnumData<E extends ExtensibleEnum<E>> {
    
    /**
     * Helper method for creating new arrays with the correct type
     * 
     * @param len the size of the array
     * @return the new array
     */
    @SuppressWarnings("unchecked")
    private E[] array(int len) {
        // The array's runtime type is ExtensibleEnum[]. values() copies into an array of the real
        // element type before handing it out.
        return (E[]) new ExtensibleEnum[len];
    }
    
    /**
     * Maintains the enum value array and number of values. These must be consistent and set together.
     */
    private volatile E[] VALUES = array(16);
    private volatile int numValues = 0;
    
    private final ConcurrentHashMap<String, E> MAP = new ConcurrentHashMap<String, E>();
    
    int size() {
        return numValues;
    }
    
    /**
     * Get list of values objects
     * 
     * @param type the type of the enums
     * @return array of the values
     */
    @SuppressWarnings("unchecked")
    E[] values(Class<E> type) {
        E[] values;
        // numValues is read once so the new array and the copy use the same length.
        final int len = numValues;
        values = (E[]) Array.newInstance(type, len);
        System.arraycopy(VALUES, 0, values, 0, len);
        return values;
    }
    
    String[] names() {
        final int len = numValues;
        String[] names = new String[len];
        for (int i = 0; i < len; ++i) {
            // Names come out in ordinal order.
            names[i] = VALUES[i].name();
        }
        return names;
    }
    
    /**
     * Lookup by name
     * 
     * @param name the name of the enum value
     * @return the enum value or null
     */
    E lookup(String name) {
        return MAP.get(name);
    }
    
    /**
     * Lookup by ordinal
     * 
     * @param ordinal the ordinal of the enum value
     * @return the enum value or null
     */
    E lookup(int ordinal) {
        // Negative or too-large ordinals give null, not an exception.
        return (ordinal >= 0 && ordinal < numValues ? VALUES[ordinal] : null);
    }
    
    /**
     * Lookup by name
     * 
     * @param name the name of the enum value
     * @return the enum value
     * @throws IllegalArgumentException if the value does not exist
     */
    E valueOf(String name) {
        E value = lookup(name);
        if (value == null) {
            throw new IllegalArgumentException(name);
        }
        return value;
    }
    
    /**
     * Lookup by ordinal
     * 
     * @param ordinal the ordinal of the enum value
     * @return the enum value
     * @throws IllegalArgumentException if the value does not exist
     */
    E valueOf(int ordinal) {
        E value = lookup(ordinal);
        if (value == null) {
            throw new IllegalArgumentException(String.valueOf(ordinal));
        }
        return value;
    }
    
    /**
     * Add an enum value
     * 
     * @param name the name of the new value
     * @param value the new value
     * @throws IllegalArgumentException if the value already exists
     */
    synchronized void add(String name, E value) {
        // The name is claimed first. A duplicate throws before the array or count changes, so
        // ordinals stay dense.
        if (MAP.putIfAbsent(name, value) != null) {
            throw new IllegalArgumentException(name);
        }
        // When full, copy into an array twice the size.
        if (VALUES.length == numValues) {
            final int len = numValues;
            E[] values = array(len << 1);
            System.arraycopy(VALUES, 0, values, 0, len);
            VALUES = values;
        }
        // The slot index equals the ordinal the constructor read from size().
        VALUES[numValues++] = value;
    }
    
}
