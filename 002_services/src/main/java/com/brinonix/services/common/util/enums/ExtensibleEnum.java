package com.brinonix.services.common.util.enums;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <P>This is the base class for extensible Enums. It is designed to work like Java 1.5 Enums,
 * except the Enum values can be extended at runtime.
 * 
 * <P>The subclass should declare private or protected CONSTANTS. The declaring class
 * is figured out at runtime via reflection.
 */
@SuppressWarnings("serial")
public abstract class ExtensibleEnum<E extends ExtensibleEnum<E>> implements Comparable<E>, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Map type from enum classes to their extended enum data objects.
     */
    static class ConstantMap extends ConcurrentHashMap<Class<?>, ExtensibleEnumData<? extends ExtensibleEnum<?>>> {
        
        private static final long serialVersionUID = -9022265422855500505L;
        
    }
    
    /**
     * Maps Enum classes to their extended enum data objects.
     */
    private static final ConstantMap MAPS = new ConstantMap();
    
    /**
     * The name of the entry
     */
    private final String name;
    
    /**
     * The order in which the entry was created.
     */
    private final int ordinal;
    
    /**
     * Constructor generates types
     * 
     * @param name name of the enum entry
     */
    @SuppressWarnings("unchecked")
    protected ExtensibleEnum(String name) {
        // getClass() is already the concrete subclass inside this constructor, so each value
        // registers under its declaring class. Constants with their own class bodies share their
        // parent enum's table.
        Class<E> cls = getDeclaringClass();
        ExtensibleEnumData<E> eed = getExtensibleEnumData(cls);
        // The first value of a class creates that class's data table.
        if (eed == null) {
            eed = new ExtensibleEnumData<E>();
            MAPS.put(cls, eed);
        }
        this.name = name;
        // The ordinal is the count before this value is added, so the first value gets 0, the next
        // 1, and so on.
        synchronized (eed) {
            this.ordinal = eed.size();
            // A second value with the same name in the same declaring class makes add throw
            // IllegalArgumentException.
            eed.add(name, (E) this);
        }
    }
    
    /**
     * @see java.lang.Enum#name()
     */
    public final String name() {
        return this.name;
    }
    
    /**
     * @see java.lang.Enum#ordinal()
     */
    public final int ordinal() {
        return this.ordinal;
    }
    
    /**
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return this.name;
    }
    
    /**
     * @see java.lang.Enum#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        // Identity is enough because a name is registered only once per declaring class and
        // clone() always throws.
        return this == obj;
    }
    
    /**
     * @see java.lang.Enum#hashCode()
     */
    @Override
    public final int hashCode() {
        return System.identityHashCode(this);
    }
    
    /**
     * @see java.lang.Enum#clone()
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
    
    /**
     * Compare by order of enum creation
     * 
     * @see java.lang.Enum#compareTo(java.lang.Enum)
     */
    public final int compareTo(E o) {
        // Only equivalent enums can be compared.
        // Subclass enums can be compared with their superclass enums.
        if (getClass() != o.getClass() && getDeclaringClass() != o.getDeclaringClass()) {
            throw new ClassCastException();
        }
        // Both ordinals are zero or more, so the difference cannot overflow.
        return this.ordinal - ((ExtensibleEnum<?>) o).ordinal;
    }
    
    /**
     * Computes the declaring class from the runtime class determined by reflection on the assumption
     * that the direct subclass of ExtensibleEnum is the declaring class.
     * 
     * @see java.lang.Enum#getDeclaringClass()
     */
    @SuppressWarnings("unchecked")
    public final Class<E> getDeclaringClass() {
        Class<?> cls = getClass();
        Class<?> up = cls.getSuperclass();
        // Only one level below the direct subclass is handled; deeper classes get their immediate
        // superclass.
        return (up != ExtensibleEnum.class ? (Class<E>) up : (Class<E>) cls);
    }
    
    /**
     * <P>lookup an extensible enum by name.
     * 
     * @param <E> the extensible enum type
     * @param cls the class of the extensible enum
     * @param name the name of the extensible enum value
     * @return the extensible enum type or null if the value is not found
     */
    public static <E extends ExtensibleEnum<E>> E lookup(Class<E> cls, String name) {
        ExtensibleEnumData<E> eed = getExtensibleEnumData(cls);
        // Null also when no value of cls has been constructed yet, because the table is created on
        // the first one.
        return (eed != null ? eed.lookup(name) : null);
    }
    
    /**
     * <P>get the extensible enum by name.
     * 
     * @param <E> the extensible enum type
     * @param cls the class of the extensible enum
     * @param name the name of the extensible enum value
     * @return the extensible enum type, or null if the class has no values
     * @throws IllegalArgumentException if the value is not found
     */
    public static <E extends ExtensibleEnum<E>> E valueOf(Class<E> cls, String name) {
        ExtensibleEnumData<E> eed = getExtensibleEnumData(cls);
        return (eed != null ? eed.valueOf(name) : null);
    }
    
    /**
     * <P>get the list of values' names for the specified enum
     * 
     * @param cls the class of the extensible enum
     * @return list of names
     */
    public static String[] names(Class<?> cls) {
        // Takes any Class and reads the map directly; null if nothing is registered.
        ExtensibleEnumData<?> eed = MAPS.get(cls);
        return (eed != null ? eed.names() : null);
    }
    
    /**
     * <P>get all the values for an enumerated type.
     * 
     * @param cls the class of the extensible enum
     * @return array of the type
     */
    public static <E extends ExtensibleEnum<E>> E[] values(Class<E> cls) {
        ExtensibleEnumData<E> eed = getExtensibleEnumData(cls);
        return (eed != null ? eed.values(cls) : null);
    }
    
    /**
     * Retrieve the enum data object associated with the class
     * 
     * @param cls the enum class
     * @return the enum data
     */
    static <E extends ExtensibleEnum<E>> ExtensibleEnumData<E> getExtensibleEnumData(Class<E> cls) {
        @SuppressWarnings("unchecked")
        ExtensibleEnumData<E> eed = (ExtensibleEnumData<E>) MAPS.get(cls);
        return eed;
    }
    
}
