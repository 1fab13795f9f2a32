/*
 * Holds a selector with an id, a level, a separate live id and a list of SelectorPropertyDBO
 * children, keeping the children stamped with its selectorId. Only id, level and live id go
 * through the 3-slot array form; properties change through setProperties, addProperty and
 * removeProperty and are read as an unmodifiable view. Equality and hashing use selectorId alone.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SelectorDBO extends DBObject {
	
	public String getTypeKey() { return TYPE_KEY; }
	public static final String TYPE_KEY = "Selector";
	
	@Override
	public boolean isLive() { return !TextUtils.isEmpty(liveSelectorId); }
	
	public static final Class<SelectorDBO> CLASS = SelectorDBO.class;
	
	private String selectorId = null;
	public String getSelectorId() { return this.selectorId; }	
	
	/**
	 * Separate from selectorId: isLive checks only this field, so a selector with an id but no
	 * live id is not live.
	 */
	private String liveSelectorId = null;
	public String getLiveSelectorId() { return this.liveSelectorId; }
	
    private int level = 0;
    public int getLevel() {return level;}

    /**
     * Owned here; getProperties hands out a read-only view, so outside code changes the list only
     * through the methods below.
     */
    private List<SelectorPropertyDBO> properties = new ArrayList<SelectorPropertyDBO>();
    public List<SelectorPropertyDBO> getProperties() {
	    return Collections.unmodifiableList(this.properties);
    }

    /**
     * Re-stamps every current property with the new id, null included, so the children stay
     * attached to this selector.
     */
    public void setSelectorId(String newSelectorId) {
		this.selectorId = newSelectorId;
		Collection<SelectorPropertyDBO> props = this.getProperties();
		if (props!= null && props.size() > 0) {
			for (SelectorPropertyDBO prop:props) {
				prop.setSelectorId(newSelectorId);
			}
		}
	}
	
	public void setLiveSelectorId(String newLiveSelectorId) {
		liveSelectorId = newLiveSelectorId;
	}

	
	public void setLevel(int newLevel) { this.level = newLevel; }
	
	/**
	 * Replaces the contents in place; unlike addProperty it does not set each property's
	 * selectorId, and a null collection just empties the list.
	 */
	public void setProperties(Collection<SelectorPropertyDBO> newProperties) {
		this.properties.clear();
		if (newProperties != null) {
			for (SelectorPropertyDBO prop:newProperties) {
			    this.properties.add(prop);
			}
		}
	}
	
	/**
	 * Stamps the property with this selector's current id before adding it; a null prop throws
	 * NullPointerException.
	 */
	public void addProperty(SelectorPropertyDBO prop) {
	    prop.setSelectorId(getSelectorId());
		properties.add(prop);
	}
	
	/**
	 * Removes the first element List.remove finds equal and reports whether one was found.
	 */
	public boolean removeProperty(SelectorPropertyDBO property) {
		return properties.remove(property);
	}
	
	public static void sanityCheck(String selectorId) throws APIException {
    	if (TextUtils.isEmpty(selectorId)) throw APIException.invalid(TYPE_KEY, "ID");
    }

    @Override
	public String toString() {
		final StringBuilder buf = new StringBuilder(this.getClass().getName() + "[");
		
		buf.append("SelectorId='").append(getSelectorId()).append("',");
		buf.append("Level='").append(getLevel()).append("',");
		
		for (SelectorPropertyDBO prop: properties) {
			buf.append(prop.toString() + " ");
		}
		
		buf.append("]");
		
		return buf.toString();
	}
	
	@Override
	public SelectorDBO fromArray(Object[] args) throws APIException {
		this.checkArray(3, args);
		setSelectorId(TextUtils.toString(args[0], getSelectorId()));
		setLevel(TextUtils.toInt(args[1], getLevel()));
		// Slot 2 uses null as its default rather than the current live id.
		setLiveSelectorId(TextUtils.toString(args[2], null));
		// properties must be added separately
		return this;
	}

	@Override
	public Object[] toArray() {
		return new Object[] { getSelectorId(), getLevel(), getLiveSelectorId() };
	}

	@Override
	public boolean equals(Object obj) {
	
        if (!(obj instanceof SelectorDBO)) { return false; }
        else {
            SelectorDBO other = (SelectorDBO)obj;
            // Compares ids only; two selectors with null ids are equal whatever their properties.
            return (getSelectorId() == null) ? other.getSelectorId() == null : getSelectorId().equals(other.getSelectorId()); /* TODO equals properties too? */
        } 
	}

	@Override
	public int hashCode() {
		// Matches equals: the same id gives the same hash, and a null id gives 0.
		return (getSelectorId() == null) ? 0 : getSelectorId().hashCode();
	}

    @Override
    public SelectorDBO clone() {
        // The copy gets level and id, then a clone of each property through addProperty, which
        // stamps it with the copied id; liveSelectorId stays null on the copy.
        SelectorDBO newSel = new SelectorDBO();
        newSel.setLevel(this.getLevel());
        newSel.setSelectorId(this.getSelectorId());
        if (this.getProperties() != null) {
            for (SelectorPropertyDBO prop : this.getProperties()) {
                newSel.addProperty(prop.clone());
            }
        }
        return newSel;
    }

}
