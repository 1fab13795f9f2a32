package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Java representation of BrinoNix data that corresponds to a single Filter.
 */
public class FilterDBO extends DBObject {
 
    /** The BrinoNix Filter type key. */
    public static final String TYPE_KEY = "Filter";
    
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
        // Only a positive filter ID counts as live; zero is the starting value.
        return filterId > 0;
    }
    
    private int filterId = 0;
    private int level = 0;
    private String name = "";
    private List<FilterPatternDBO> patterns = new ArrayList<>();

    /** Returns the filter's ID number (the primary key value for the record) */
    public int getFilterId() {
        return filterId;
    }

    /** Returns the numeric filter level. */
    public int getLevel() {
        return level;
    }

    /** Returns the abstract name of the filter. */
    public String getName() {
        return name;
    }

    /** 
     * Returns the live Filter pattern list as an UNMODIFIABLE list.  All patterns are valid and 
     * linked directly to the FilterDBO instance.
     */
    public List<FilterPatternDBO> getPatterns() {
        return Collections.unmodifiableList(patterns);
    }
    
    /** 
     * Returns the Filter pattern at the specified index of the pattern list.
     * @throws APIException if the specified index value is out of bounds
     */
    public FilterPatternDBO getPattern(int index) throws APIException {
        if ((index < 0) || (index >= patterns.size())) {
            throw APIException.badIndex(index);
        }
        return patterns.get(index);
    }
    
    /** 
     * Sets the ID (the primary key) of the filter, and updates this ID on all Filter patterns for 
     * this Filter.
     */
    public void setFilterId(int newFilterId) {
        this.filterId = newFilterId;
        // Only the filter ID is copied to each pattern; pattern ordinals are left unchanged.
        for (FilterPatternDBO pat : patterns) {
            pat.setFilterId(filterId);
        }
    }

    /** Sets the numeric filter level. */
    public void setLevel(int newLevel) {
        this.level = newLevel;
    }

    /** Sets the abstract name of the filter. */
    public void setName(String name) {
        this.name = name;
    }

    /** 
     * Fully replaces the filter pattern list with updated content.  The patterns are added as
     * they are, without changing their filter IDs or ordinals.
     * @param newPatternList The new list of Filter patterns.
     */
    public void setPatterns(List<FilterPatternDBO> newPatternList) {
        // Wipe out any old patterns
        patterns.clear();
        
        // If there are any new patterns, add them
        if (newPatternList != null) {
            // The new patterns keep their own filter IDs and ordinals, as the method comment says,
            // so they may disagree with this filter.
            patterns.addAll(newPatternList);
        }
    }

    /** Adds a pattern to the end of the list of Filter patterns for this object. */
    public void addPattern(FilterPatternDBO pattern) {
        int index = patterns.size();
        pattern.setFilterId(getFilterId());
        // Ordinals are 1-based positions: appending to two patterns gives ordinal 3.
        pattern.setFilterOrdinal(index + 1);
        patterns.add(pattern);
        pattern.setFilterId(getFilterId());
    }
    
    /** 
     * Inserts the pattern at the specified index into the list of Filter patterns for this object.
     * An index at or beyond the end of the list adds the pattern at the end.
     */
    public void addPattern(FilterPatternDBO pattern, int index) {
        // Any index at or past the end appends; a negative index is not checked here and reaches
        // List.add, which throws IndexOutOfBoundsException.
        if (index >= patterns.size()) {
            addPattern(pattern);
        } else {
            pattern.setFilterId(getFilterId());
            pattern.setFilterOrdinal(index + 1);
            patterns.add(index, pattern);
            // Patterns after the insertion point are renumbered so each ordinal stays index + 1.
            updateIndices(index + 1);
        }
    }

    /** Moves a pattern from one index to another within the list. */
    public void movePattern(int fromIndex, int toIndex) throws APIException {
        if ((fromIndex < 0) || (fromIndex >= patterns.size())) {
            throw APIException.badIndex(fromIndex);
        }
        // toIndex is checked against the size before the removal; after it the list is one
        // shorter, so the last index means append.
        if ((toIndex < 0) || (toIndex >= patterns.size())) {
            throw APIException.badIndex(toIndex);
        }

        // Shift the pattern from one slot to another
        FilterPatternDBO pattern = removePattern(fromIndex);
        addPattern(pattern, toIndex);
    }
    
    /** 
     * Returns a clone of the pattern at the specified index.  The original pattern stays
     * attached to the Filter.
     * @returns The cloned pattern
     * @throws APIException if the index is invalid.
     */
    public FilterPatternDBO copyPattern(int index) throws APIException {
        if ((index >= patterns.size()) || (index < 0)) {
            throw APIException.badIndex(index);
        }
        return patterns.get(index).clone();
    }
    
    /** 
     * Copies a pattern from one index to another.  If the second index
     * is at or beyond the end of the list, the copy is added to the end of the list.
     * <br>Attempting to copy a pattern to a negative index will fail with an APIException.
     * @throws APIException if you provide invalid index references
     */
    public void copyPattern(int fromIndex, int toIndex) throws APIException {
        if ((fromIndex < 0) || (fromIndex >= patterns.size())) {
            throw APIException.badIndex(fromIndex);
        }
        // Only negative targets are rejected; any target at or past the end becomes an append
        // through addPattern.
        if (toIndex < 0) {
            throw APIException.badIndex(toIndex);
        }

        // Create a new prop as a copy of the old one
        FilterPatternDBO prop = patterns.get(fromIndex).clone();
        addPattern(prop, toIndex);
    }

    /** 
     * Removes the pattern with the specified index from the list of patterns for this Filter.
     * The list slot is removed from the <code>patterns</code> sequence.
     * @returns The deleted record
     * @throws APIException if the index is invalid.
     */
    public FilterPatternDBO removePattern(int index) throws APIException {
        if ((index < 0) || (index >= patterns.size())) {
            throw APIException.badIndex(index);
        }
        FilterPatternDBO pat = patterns.remove(index);
        
        if (pat != null) {
            // Patterns after the removed slot move up one place, so their ordinals are renumbered
            // from this index on.
            updateIndices(index);
        }
        return pat;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String name = getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        StringBuilder builder = new StringBuilder(name).append('[')
        .append("filterId=" + getFilterId() + ", ")
        .append("name=" + getName() + ", ")
        .append("level=" + getLevel() + ':');
        
        for (FilterPatternDBO pattern : getPatterns()) {
            builder.append(pattern.toString());
        }
        return builder.append(']').toString();
    }
    
    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#fromArray(java.lang.Object[])
     */
    @Override
    public FilterDBO fromArray(Object[] data) throws APIException {
        checkArray(3, data);
        setFilterId(TextUtils.toInt(data[0], getFilterId()));
        setName(TextUtils.toString(data[1], getName()));
        setLevel(TextUtils.toInt(data[2], getLevel()));
        return this;
    }
    
    /* (non-Javadoc)
     * @see com.brinonix.services.common.dbo.DBObject#toArray()
     */
    @Override
    public Object[] toArray() {
        return new Object[]{ getFilterId(), getName(), getLevel() };
    }
    
    /**
     * Returns a duplicate filter in its own object instance, with the same filter ID and
     * clones of all patterns.
     */
    @Override
    public FilterDBO clone() {
        FilterDBO newFilter = new FilterDBO();
        newFilter.setFilterId( getFilterId() );
        newFilter.setName( getName() );
        newFilter.setLevel( getLevel() );
        // addPattern renumbers the cloned patterns 1..n and gives them this filter ID.
        for (FilterPatternDBO pat : getPatterns()) {
            newFilter.addPattern( pat.clone() );
        }
        return newFilter;
    }
    
    /** Internal method to handle changes to the <code>ordinal</code> values for filter patterns. */
    private void updateIndices(int startingHere) {
        for (int i=startingHere; i < patterns.size(); i++) {
            patterns.get(i).setFilterOrdinal( i + 1 );
        }
    }
}
