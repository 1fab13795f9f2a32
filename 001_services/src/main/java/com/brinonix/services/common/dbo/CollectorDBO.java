package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * The <code>CollectorDBO</code> represents a properties collector that
 * can store properties at a <code>projectProvider</code>,
 * <code>offeringProvider</code>, <code>serverProvider</code>,
 * <code>hostProvider</code> or <code>accountProvider</code> point in time.
 * Collectors track all properties and location that they are born at in the resource entity
 * tree. When a property is retrieved at a point in time of the resource entity
 * tree, it should reflect the new state.
 * </p>
 */
public final class CollectorDBO
    extends UUIDKeyedDBObject<CollectorDBO>
    implements Cloneable, Diffable<CollectorDBO> 
{

    /**
     * The type key for Collector objects.
     */
    public static final String TYPE_KEY = "Collector";

    /**
     * The key used to identity audited Collector UUIDs.
     */
    public static final String AUDIT_KEY_COLLECTOR_UUID = "sxCollectorUuid";

    /**
     * The key used to identity audited Collector names.
     */
    public static final String AUDIT_KEY_COLLECTOR_NAME = "sxCollectorName";

    /** {@inheritDoc} */
    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }

    /** {@inheritDoc} */
    public boolean isLive() {
        // A collector is live once it has a non-empty UUID.
        return !TextUtils.isEmpty(this.uuid);
    }

    public static final Class<CollectorDBO> CLASS = CollectorDBO.class;

    private String name = null;
    private int level = 0;
    /**
     * New collectors start dirty, so they count as modified until they are evaluated.
     */
    private boolean dirty = true;
    /**
     * The list is created once and only ever cleared or refilled, never replaced.
     */
    private List<CollectorPropertyDBO> properties =
            new ArrayList<CollectorPropertyDBO>();

    /**
     * Get the dirty flag
     * 
     * @return true if properties have been modified since the collector was last evaluated.
     */
    public boolean getDirty() {
        return this.dirty;
    }
    
    /**
     * Get the tree level
     * @return The tree level the collector exists at
     */
    public int getLevel() {
        return this.level;
    }

    /**
     * Get the collector name
     * @return The collector's name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return A list of properties associated with this collector
     */
    public List<CollectorPropertyDBO> getCollectorProperties() {
        // Callers get a read-only view, so changes go through the methods that keep sequence
        // numbers and parent UUIDs consistent.
        return properties != null ? 
                Collections.unmodifiableList(this.properties) :
                    null;
    }

    /**
     *
     * @return The number of CollectorPropertyDBOs in this collector
     **/
    public int getSize() {
        return properties != null ?
                this.properties.size() :
                    -1;
    }
    
    /**
     * @param index the zero-based index of the collector property to retrieve.
     * @return a collector property
     */
    public CollectorPropertyDBO getCollectorProperty(int index) {
        return properties != null ?
                this.properties.get(index) :
                    null;
    }

    /**
     * Sets the collector's UUID and updates the parent UUID of all
     * child properties.
     */
    @Override
    public void setUuid(String newUuid){
        super.setUuid(newUuid);

        // Every property follows the collector's UUID, so assigning it after saving updates the
        // properties added earlier.
        if (this.properties != null && this.properties.size() > 0) {
            for (CollectorPropertyDBO prop : this.properties) {
                prop.setParentCollectorUuid(newUuid);
            }
        }
    }
    
    /**
     * set the dirty flag
     * @param newDirtyFlag the dirty flag to set
     */
    public void setDirty(boolean newDirtyFlag) {
        this.dirty = newDirtyFlag;
    }

    /**
     * Set the level this collector is stored at
     * @param newLevel the level to set
     */
    public void setLevel(int newLevel) {
        this.level = newLevel;
    }

    /**
     * Set the collector's name
     * @param newName The name of the collector
     */
    public void setName(String newName) {
        this.name = newName;
    }

    /**
     * Sets a collector's properties. Also updates the sequence number
     * and parent collector uuid so that all properties have the
     * correct parent Uuid and sequence number.
     * @param newProperties A list of new properties to set
     */
    public void setProperties(List<CollectorPropertyDBO> newProperties) {
        // Clearing first means a null argument leaves the collector empty.
        this.properties.clear();

        // Incoming sequence numbers are replaced with 1..n in list order, and each property gets
        // the current collector UUID.
        int seq = 1;
        if (newProperties != null) {
            for (CollectorPropertyDBO prop : newProperties) {
                properties.add(prop);
                prop.setSequenceNumber(seq++);
                prop.setParentCollectorUuid(getUuid());
            }
        }
    }

    /**
     * Add a property to the property list
     * @param prop The property to add to the list
     */
    public void addCollectorProperty(CollectorPropertyDBO prop) {
            // Appending gives the property sequence size+1, e.g. 4 for a collector already holding
            // three.
            prop.setSequenceNumber(properties.size() + 1);
            prop.setParentCollectorUuid(getUuid());
            properties.add(prop);
    }
    
    /**
     * Add a property at a specific index
     * @param prop the property to add
     * @param index the index to add the property to
     * @return the property that was passed in
     * @throws APIException if the supplied index is invalid.
     */
    public CollectorPropertyDBO addCollectorProperty(CollectorPropertyDBO prop, int index) throws APIException {
        // An index at or past the end appends instead of failing; index 10 in a list of three
        // gives sequence 4.
        if (index < 0) {
            throw APIException.badIndex(index);
        } else if (index >= properties.size()) {
            addCollectorProperty(prop);
        } else {
            // The property is inserted and then it and everything after it are renumbered, so
            // existing properties shift down one.
            prop.setParentCollectorUuid(getUuid());
            properties.add(index, prop);
            updateIndices(index);
        }
        
        return prop;
    }

    /**
     * Find the first occurrence of a property value. If multiple properties exist with the same 
     * name, then the first occurrence is returned
     * @param propertyName name of the property
     * @return the first property found
     */
    public CollectorPropertyDBO getCollectorProperty(String propertyName) {
        List<CollectorPropertyDBO> props = getCollectorProperties(propertyName);
        return (props != null && props.size() >= 0) ?
                props.get(0) :
                    null;
    }

    /**
     * Find all occurrences of a property with the same name
     * @param propertyName name of the property
     * @return A list of properties with the name propertyName
     */
    public List<CollectorPropertyDBO> getCollectorProperties(String propertyName) {
        List<CollectorPropertyDBO> props = new ArrayList<CollectorPropertyDBO>();
        // Names match case-sensitively and all matches are returned in list order.
        for (CollectorPropertyDBO dbo : properties) {
            if (dbo.getPropertyName().equals(propertyName)) {
                props.add(dbo);
            }
        }
        // No match gives null, not an empty list.
        return (props.size() > 0) ? props : null;
    }

    /**
     * Remove and return the specified property
     * @param index The index of the property to remove
     * @return the removed property
     * @throws APIException if the index is invalid.
     */
    public CollectorPropertyDBO removeCollectorProperty(int index) throws APIException {
        // Indices are checked up front, so a bad index becomes an APIException rather than a list
        // exception.
        if (index < 0 || index >= properties.size()) {
            throw APIException.badIndex(index);
        }

        CollectorPropertyDBO prop = properties.remove(index);
        // Properties after the removed one move up one sequence number.
        updateIndices(index);
        return prop;
    }

    /**
     * Move a property from one location to another, adjusting all sequence
     * numbers.
     * @param fromIndex the old index of the property
     * @param toIndex the new index of the property
     * @throws APIException if the index is invalid.
     */
    public void moveCollectorProperty(int fromIndex, int toIndex) throws APIException {
        // toIndex is checked before the removal so a negative target fails without losing the
        // property.
        if (toIndex < 0) {
            throw APIException.badIndex(toIndex);
        }
        // The target index applies to the list after removal. Moving index 0 to 2 in [a,b,c,d]
        // gives [b,c,a,d].
        addCollectorProperty(removeCollectorProperty(fromIndex), toIndex);
    }
    
    /**
     * Copies the property at the specified <code>index</code>.
     *
     * @param index the index of the property to be copied.
     *
     * @return the copy of the property.
     * @throws APIException if the supplied <code>index</code> is invalid.
     */
    public CollectorPropertyDBO copyCollectorProperty(int index) throws APIException {
        if (index < 0 || index >= properties.size()) {
            throw APIException.badIndex(index);
        }
    
        // The copy is returned without being added to this collector.
        return properties.get(index).clone();
    }
    
    /**
     * Copy a property from one location to another.
     * @param fromIndex the index of the property to copy
     * @param toIndex the index to copy the property to
     * @return the copied property
     * @throws APIException if any of the supplied indices are invalid.
     */
    public CollectorPropertyDBO copyCollectorProperty(int fromIndex, int toIndex) throws APIException {
        if (fromIndex < 0 || fromIndex >= properties.size()) {
            throw APIException.badIndex(fromIndex);
        } else if (toIndex < 0) {
            throw APIException.badIndex(toIndex);
        }
        
        // The clone is inserted at toIndex, which is measured against the list before insertion.
        CollectorPropertyDBO prop = properties.get(fromIndex).clone();
        return addCollectorProperty(prop, toIndex);
    }
    
    /**
     * This resets the index of property entries from the <code>startingHere</code>
     * to the end of the property entry list.
     * @param startingHere index of the first property to be updated.
     */
    private void updateIndices(int startingHere) {
        // The sequence is always position plus one, matching the append path.
        for (int i=startingHere; i < properties.size(); i++) {
            properties.get(i).setSequenceNumber(i + 1);
        }
    }
    
    /**
     * Clones this object and all its properties
     */
    @Override
    public CollectorDBO clone() {
        CollectorDBO newCollector = new CollectorDBO();
        // The copy has no UUID, so its cloned properties are stamped with a null parent until the
        // copy is saved.
        newCollector.setUuid(null);
        newCollector.setName(this.getName());
        newCollector.setLevel(this.getLevel());
        newCollector.setDirty(this.getDirty());

        if (properties != null) {
            for (CollectorPropertyDBO prop : properties) {
                newCollector.addCollectorProperty(prop.clone());
            }
        }

        return newCollector;
    }

    /** {@inheritDoc} */
    public void diff(CollectorDBO after,DiffCallback callback) {
        DiffContext diff = new DiffContext(callback);
        // Only name and level are compared; dirty and properties are not part of the diff.
        diff.diffTokenized("Name",this.getName(),after.getName());
        diff.diff("Level",this.getLevel(),after.getLevel());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Collector[")
                .append("[uuid=").append(this.getUuid())
                .append(",name=").append(this.getName())
                .append(",level=").append(this.getLevel())
                .append(",dirty=").append(this.getDirty())
                .append(",properties:");

        if (properties != null) {
            for (CollectorPropertyDBO prop : properties) {
                sb.append(' ').append(prop);
            }
        } else {
            sb.append("(null)");
        }
        
        return sb.append(']').toString();
    }

     /**
      * Four slots in this order. Properties are not serialized in this array.
      */
     private Object[] toArrayV1() {
        return new Object[] {
            this.getUuid(),
            this.getName(),
            this.getLevel(),
            this.getDirty()
        };
    }

    private CollectorDBO fromArrayV1(Object[] data)
        throws APIException
    {
        // Exactly four slots are expected, matching toArrayV1.
        checkArray(4,data);
        this.setUuid(TextUtils.toString(data[0],this.getUuid()));
        this.setName(TextUtils.toString(data[1],this.getName()));
        this.setLevel(TextUtils.toInt(data[2],this.getLevel()));
        // A missing or unconvertible value keeps the current dirty flag.
        this.setDirty(TextUtils.toBoolean(data[3],this.getDirty()));
        return this;
    }

    /** {@inheritDoc} */
    public Object[] toArray() {
        return toArrayV1();
    }

    /** {@inheritDoc} */
    public Object[] toArray(Version version)
        throws APIException
    {
        // The version is ignored; every version uses the single V1 layout.
        return toArrayV1();
    }

    /** {@inheritDoc} */
    public CollectorDBO fromArray(Object[] data)
        throws APIException
    {
        return fromArrayV1(data);
    }

    /** {@inheritDoc} */
    public CollectorDBO fromArray(Object[] data,Version oldestVersion)
        throws APIException
    {
        return fromArrayV1(data);
    }
}
