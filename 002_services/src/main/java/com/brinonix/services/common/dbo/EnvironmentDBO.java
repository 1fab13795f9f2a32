package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Java representation of BrinoNix data that corresponds to a single Environment record.
 */
public class EnvironmentDBO extends DBObject {
    
    /** The BrinoNix Environment type key. */
    public static final String TYPE_KEY = "Env";
    
    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#getTypeKey()
     */
    @Override
    public String getTypeKey() {
        return TYPE_KEY;
    }
    
    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#isLive()
     */
    @Override
    public boolean isLive() {
        // Only a positive group ID counts as live; zero, the starting value, and negative IDs do
        // not.
        return envGroupId > 0;
    }

    private int envGroupId = 0;
    private int level = 0;
    private String name = "";
    private List<EnvironmentEntryDBO> entries = new ArrayList<>();
    
    /** Returns the record's primary key value, the Environment group ID. */
    public int getEnvGroupId() {
        return envGroupId;
    }

    /** Returns the Environment record's numeric level. */
    public int getLevel() {
        return level;
    }

    /** Returns the abstract name of the Environment record. */
    public String getName() {
        return name;
    }
    
    /** 
     * Returns the live list of Environment entries for the Environment.
     * This is an UNMODIFIABLE list, which means attempting to modify this will throw
     * an <code>UnsupportedOperationException</code>.  All entries are valid and linked directly to the 
     * EnvironmentDBO instance.
     */
    public List<EnvironmentEntryDBO> getEntries() {
        // This is a read-only view over the internal list, not a copy, so later changes made
        // through this class show up in a view already handed out.
        return Collections.unmodifiableList(entries);
    }

    /** 
     * Returns a live Environment entry in the Environment, based on its parameter name. 
     * <br>Returns null if a matching entry cannot be found.
     */
    public EnvironmentEntryDBO getEntry(String parameterName) {
        int index = findIndex(parameterName);
        // findIndex returns -1 when nothing matches, and that becomes a null result here.
        return index >= 0 ? entries.get(index) : null;
    }
    
    /** 
     * Sets the ID of the Environment group.  This method also updates the group ID of all 
     * attached Environment entries.
     */
    public void setEnvGroupId(int newEnvGroupId) {
        this.envGroupId = newEnvGroupId;
        // The group ID is pushed down to every entry so that entries keep the ID of the
        // environment that owns them.
        if (entries != null && entries.size() > 0) {
            updateEntryGroupIds();
        }
    }

    /** Sets the numeric level of the Environment. */
    public void setLevel(int level) {
        this.level = level;
    }

    /** Sets the abstract name of the Environment. */
    public void setName(String name) {
        this.name = name;
    }

    /** 
     * Fully replaces the Environment entries list with updated content.  This method also updates
     * the group IDs for all contained Environment entries.
     * @param newEntryList The new Environment entries collection
     */
    public void setEntries(List<EnvironmentEntryDBO> newEntryList) {
        // Wipe out any old entries
        entries.clear();
        
        // If there are any new entries, add them and assign them to this group
        if (newEntryList != null) {
            // Entries are appended as given and their entry IDs are left alone, so these may not
            // match their 1-based positions; only the group IDs are rewritten.
            entries.addAll(newEntryList);
            updateEntryGroupIds();
        }
    }
    
    /** Adds an entry to the end of the list of Environment entries for this object. */
    public void addEntry(EnvironmentEntryDBO newEntry) {
        newEntry.setEnvGroupId(getEnvGroupId());
        // Entry IDs are 1-based positions: appending to a list of 3 entries gives the new entry ID
        // 4.
        newEntry.setEntryId(entries.size() + 1);
        entries.add(newEntry);
    }
    
    /** 
     * Inserts the entry at the specified index into the list of Environment entries for this object.
     * The entry will be added to the end of the list if the specified index is equal to the number of
     * existing Environment entries.
     * @param newEntry The entry to add to the Environment
     * @param index The index at which to insert the entry, starting with zero
     * @throws APIException if the specified index value is out of bounds
     */
    public void addEntry(EnvironmentEntryDBO newEntry, int index) throws APIException {
        // An index equal to the size is allowed and means append; anything beyond that is
        // rejected.
        if (index < 0 || index > entries.size()) {
            throw APIException.badIndex(index);
        }
        if (index == entries.size()) {
            addEntry(newEntry);
        } else {
            newEntry.setEnvGroupId(getEnvGroupId());
            newEntry.setEntryId(index + 1);
            entries.add(index, newEntry);
            // Each entry after the insertion point has shifted down one place, so its ID is
            // renumbered to stay position + 1.
            updateIndices(index + 1);
        }
    }
    
    /** 
     * Removes the entry with the specified index from the list of entries for this Environment.
     * @return The deleted record
     */
    public EnvironmentEntryDBO removeEntry(int index) {
        // List.remove throws IndexOutOfBoundsException for an out-of-range index; no APIException
        // is raised here.
        EnvironmentEntryDBO entry = entries.remove(index);
        if (entry != null) {
            // Entries after the removed slot move up one place, so their IDs are renumbered from
            // this index on.
            updateIndices(index);
        }
        return entry;
    }
    
    /** 
     * Removes the entry located by parameter name within the Environment.
     * @return The deleted record, or null if no entry has that parameter name
     */
    public EnvironmentEntryDBO removeEntry(String parameterName) {
        int index = findIndex(parameterName);
        return index >= 0 ? removeEntry(index) : null;
    }
    
    /** 
     * Removes the specified entry, located by reference, from the list of entries for this Environment.
     * @return The removed entry, or null if it is not in the list
     */
    public EnvironmentEntryDBO removeEntry(EnvironmentEntryDBO entry) {
        if (entry != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i) == entry) {
                    return removeEntry(i);
                }
            }
        }
        return null;
    }

    /**
     * Moves a Environment entry from one index to another.
     * @throws APIException if either index is invalid
     */
    public void moveEntry(int fromIndex, int toIndex) throws APIException {
        if (fromIndex < 0 || fromIndex >= entries.size()) {
            throw APIException.badIndex(fromIndex);
        }
        // Unlike addEntry, toIndex must be below the current size; after the removal the list is
        // one shorter, so toIndex then falls at most on the append position.
        if ((toIndex < 0) || (toIndex >= entries.size())) {
            throw APIException.badIndex(toIndex);
        }

        // Shift the entry to the new position
        EnvironmentEntryDBO prop = removeEntry(fromIndex);
        addEntry(prop, toIndex);
    }

    /**
     * Returns a clone of the specified Environment entry.
     * @throws APIException if the index is invalid
     */
    public EnvironmentEntryDBO copyEntry(int index) throws APIException {
        if (index < 0 || index >= entries.size()) {
            throw APIException.badIndex(index);
        }
        // The clone keeps the source entry's group ID and entry ID; the clone is not attached to
        // this environment.
        return entries.get(index).clone();
    }
    
    /** 
     * Copies a Environment entry from one index to another.
     * <br>If the new index is equal to the number of existing Environment entries, the entry will
     * be appended to the end of the list.
     * @throws APIException if either index is invalid
     */
    public void copyEntry(int fromIndex, int toIndex) throws APIException {
        if (fromIndex < 0 || fromIndex >= entries.size()) {
            throw APIException.badIndex(fromIndex);
        }
        if ((toIndex < 0) || (toIndex > entries.size())) {
            throw APIException.badIndex(toIndex);
        }

        // Create a new prop as a copy of the old one
        EnvironmentEntryDBO prop = entries.get(fromIndex).clone();
        
        // Set the last entry or insert it along the way
        if (toIndex < entries.size()) {
            // addEntry overwrites the clone's group and entry IDs with those of its new slot, and
            // renumbers the entries that follow.
            addEntry(prop, toIndex);
        } else {
            addEntry(prop);
        }
    }
     
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String name = getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        StringBuilder builder = new StringBuilder(name).append('[')
        .append("envGroupId=" + getEnvGroupId() + ", ")
        .append("level=" + getLevel() + ", ")
        .append("name=" + getName() + ", ");
        for (EnvironmentEntryDBO entry : getEntries()) {
            builder.append(entry.toString() + " ");
        }
        return builder.append(']').toString();
    }

    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#fromArray(java.lang.Object[])
     */
    @Override
    public EnvironmentDBO fromArray(Object[] data) throws APIException {
        checkArray(3, data);
        // Setting the group ID before any entries exist touches no entries; the entries themselves
        // are not read from the array.
        setEnvGroupId(TextUtils.toInt(data[0], getEnvGroupId()));
        setLevel(TextUtils.toInt(data[1], getLevel()));
        setName(TextUtils.toString(data[2], getName()));
        return this;
    }
    
    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#toArray()
     */
    @Override
    public Object[] toArray() {
        return new Object[]{ getEnvGroupId(), getLevel(), getName() };
    }
    
    /** 
     * Returns a copy of this Environment.  Each Environment entry is cloned and added to
     * the new Environment.
     */
    @Override
    public EnvironmentDBO clone() {
        EnvironmentDBO newEnv = new EnvironmentDBO();
        newEnv.setEnvGroupId(getEnvGroupId());
        newEnv.setLevel(getLevel());
        newEnv.setName(getName());
        
        // These are the clones' IDs: addEntry renumbers them 1..n in the original order and gives
        // them the copied group ID.
        List<EnvironmentEntryDBO> entries = getEntries();
        if (entries != null) {
            for (EnvironmentEntryDBO entry : entries) {
                newEnv.addEntry(entry.clone());
            }
        }
        return newEnv;
    }
    
    /** Associates the correct Environment group ID with all Environment entries. */
    private void updateEntryGroupIds() {
        for (int i=0; i < entries.size(); i++) {
            entries.get(i).setEnvGroupId(getEnvGroupId());
        }
    }
    
    /** Finds the index of the Environment entry bearing a specified parameter name. */
    private int findIndex(String parameterName) {
        for (int i=0; i < entries.size(); i++) {
            EnvironmentEntryDBO entry = entries.get(i);
            // The first entry whose name matches wins; a null stored parameter name throws a
            // NullPointerException here.
            if (entry.getParameterName().equals(parameterName)) {
                return i;
            }
        }
        return -1;
    }
    
    /** Updates all Environment entry indices starting at a specified point in the list. */
    private void updateIndices(int startingHere) {
        for (int i=startingHere; i < entries.size(); i++) {
            entries.get(i).setEntryId( i + 1 );
        }
    }
}
