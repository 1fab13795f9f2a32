package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Database object for a collector record and its collector property records.
 * Keeps the properties in an ordered list and maintains their sequence numbers.
 */
@SuppressWarnings("serial")
public class CollectorDBO extends DBObject
{
    /**
     * Key for CollectorDBO type used in internal API exception/trace messages.
     * 
     * @see #getTypeKey()
     */
    public static final String TYPE_KEY = "Collector";
    
    public static final Class<CollectorDBO> CLASS = CollectorDBO.class;
    
    /**
     * @see #isLive()
     * @see #getLiveCollectorId()
     */
    private String liveCollectorId;
    
	/**
	 * Starts with no collector ID, not live, and an empty property list, so every list method can
	 * use properties without a null check.
	 */
	public CollectorDBO()
	{
		collectorId = null;
		liveCollectorId = null;
		properties = new ArrayList<CollectorPropertyDBO>();
	}

	/**
	 * @see #getCollectorId()
	 */
	private String collectorId;

	public String getCollectorId() { return collectorId; }
	
	public String getLiveCollectorId() { return liveCollectorId; }
	
	/**
	 * Ordered properties of this collector; sequence numbers are 1-based positions.
	 */
	private List<CollectorPropertyDBO> properties;
	
	/**
	 * 
	 * @return Unmodifiable List<CollectorPropertyDBO>.  For access only, use
	 *         the provided methods to modify.
	 */
	public List<CollectorPropertyDBO> getCollectorProperties()
	{
		// Callers get a read-only view; changes must go through the methods below so sequence
		// numbers stay equal to position plus one.
		return Collections.unmodifiableList(properties);
	}
	
	public int getSize()
	{
		return properties.size();
	}
	
	public CollectorPropertyDBO getCollectorProperty(int index) { return properties.get(index); }
	
	@Override
	public boolean isLive() { return !TextUtils.isEmpty(liveCollectorId); }
	
	/**
	 * Live sequence numbers are negated only when liveness flips, and updateIndices(0) then
	 * rewrites all of them from position.
	 */
	public void setLiveCollectorId(String newLiveCollectorId)
	{
		boolean wasLive = !TextUtils.isEmpty(liveCollectorId);
		boolean live = !TextUtils.isEmpty(newLiveCollectorId);
		boolean changed = wasLive != live;
		liveCollectorId = newLiveCollectorId;
		
		// The flip runs only when the live state changes, e.g. a live sequence number of 3
		// becomes -3.
		if (changed && properties != null && properties.size() > 0)
			for (CollectorPropertyDBO prop : properties)
				prop.setLiveSequenceNumber(-prop.getLiveSequenceNumber());
		
		if (changed)
			updateIndices(0);
	}
	
	/**
	 * Pushes the new ID down to every property so the children always carry their parent's
	 * collector ID.
	 */
	public void setCollectorId(String collectorId)
	{
		this.collectorId = collectorId;
		
		if (properties != null && properties.size() > 0)
			for (CollectorPropertyDBO prop : properties)
				prop.setCollectorId(collectorId);
	}
	
	/** @param newProperties Ordered list of properties with which to replace. */
	public void setProperties(List<CollectorPropertyDBO> newProperties)
	{
		// Liveness is read once, before the loop; unlike addCollectorProperty, the property's own
		// isLive() is not consulted here.
		boolean isLive = !TextUtils.isEmpty(liveCollectorId);
		properties.clear();
		// Sequence numbers restart at 1 in the order given, e.g. three properties get 1, 2, 3 and,
		// when the collector is not live, live numbers -1, -2, -3.
		int seq = 1;
		if (newProperties != null)
		{
			for (CollectorPropertyDBO prop : newProperties)
			{
				properties.add(prop);
				prop.setCollectorId(collectorId);
				prop.setSequenceNumber(seq);
				prop.setLiveSequenceNumber(isLive ? seq : -seq);
				seq++;
			}
		}
	}

	/**
	 * Appends at the end with sequence number size + 1. The live number is positive only if both
	 * the collector and the property are live, so a fresh property with live number 0 gets -seq.
	 */
	public void addCollectorProperty(CollectorPropertyDBO prop)
	{
		boolean isLive = !TextUtils.isEmpty(getLiveCollectorId());
		int seq = properties.size() + 1;
		prop.setSequenceNumber(seq);
		prop.setLiveSequenceNumber(isLive && prop.isLive() ? seq : -seq);
		prop.setCollectorId(getCollectorId());
		properties.add(prop);
	}
	
	/*
	 * @throws APIException.BadIndex if index is negative
	 */
	public CollectorPropertyDBO addCollectorProperty(CollectorPropertyDBO prop, int index) throws APIException
	{
		// Any index at or past the end appends instead of failing, so only a negative index is
		// rejected.
		if (index < 0)
			throw APIException.badIndex(index);
		else if (index >= properties.size()) // past the end: append
		{
			addCollectorProperty(prop);
		}
		else
		{
			prop.setCollectorId(getCollectorId());
			// Inserting shifts later elements, so everything from index onward is renumbered,
			// including the new property itself.
			properties.add(index, prop);
			updateIndices(index);
		}
		
		return prop;
	}
	
	public CollectorPropertyDBO getCollectorProperty(String propertyName)
	{
		// Linear search; with duplicate names, the first match wins, and a missing name gives
		// null.
		int index = findIndex(propertyName);
		
		return index >= 0 ? properties.get(index) : null;
	}
	
	/**
	 * 
	 * @param index
	 * @return Removed element adjusted for sequence numbers.
	 * @throws APIException.BadIndex if index is not a valid list index
	 */
	public CollectorPropertyDBO removeCollectorProperty(int index) throws APIException
	{
		CollectorPropertyDBO prop;
		
		// Removing renumbers from index onward so the sequence numbers close the gap, e.g.
		// removing position 2 of 4 leaves 1, 2, 3.
		if (index >=0 && index < properties.size())
		{
			prop = properties.remove(index);
			updateIndices(index);
		}
		else
			throw APIException.badIndex(index);
		
		return prop;
	}
	
	private int findIndex(String propertyName)
	{
		for (int i = 0; i < properties.size(); i++)
		{
			CollectorPropertyDBO prop = properties.get(i);
			
			// A property with a null name throws NullPointerException here.
			if (prop.getPropertyName().equals(propertyName))
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Keeps the invariant sequenceNumber == index + 1 from startingHere to the end; the live
	 * number carries the same magnitude with a sign giving liveness.
	 */
	private void updateIndices(int startingHere)
	{
		boolean isLive = !TextUtils.isEmpty(getLiveCollectorId());
		CollectorPropertyDBO prop;
		int pos;
		
		for (int i = startingHere; i < properties.size(); i++)
		{
			prop = properties.get(i);
			pos = i + 1; // 1-based
			prop.setSequenceNumber(pos);
			prop.setLiveSequenceNumber(isLive && prop.isLive() ? pos : -pos);
		}
	}
	
	/**
	 * Moves a record from its index's position to the index given and adjusts the
	 * sequence numbers of those in between.
	 * @param fromIndex index of record to move
	 * @param toIndex proposed index to move to
	 * @throws APIException if either of the given arguments are out of bounds
	 */
	public void moveCollectorProperty(int fromIndex, int toIndex) throws APIException
	{
		// toIndex is checked before the removal so a bad target never leaves the property removed
		// from the list.
		if (toIndex < 0)
			throw APIException.badIndex(toIndex);
		// After removal the list is one shorter, so toIndex refers to the shortened list and an
		// index past the end appends.
		CollectorPropertyDBO prop = removeCollectorProperty(fromIndex); // throws if fromIndex not in range
		addCollectorProperty(prop, toIndex);
	}
	
	public CollectorPropertyDBO copyCollectorProperty(int index) throws APIException
	{
		if (index < 0 || index >= properties.size())
			throw APIException.badIndex(index);
		// Returns a detached non-live copy without adding it to this collector.
		return properties.get(index).clone();
	}
		
	public CollectorPropertyDBO copyCollectorProperty(int fromIndex, int toIndex, boolean live) throws APIException
	{
		if (fromIndex < 0 || fromIndex >= properties.size())
			throw APIException.badIndex(fromIndex);
		if (toIndex < 0)
			throw APIException.badIndex(toIndex);
		CollectorPropertyDBO prop = properties.get(fromIndex).clone();
		// The copied sequence number is the source's, not the target's, but the add below
		// renumbers it anyway.
		if (live)
			prop.setLiveSequenceNumber(prop.getSequenceNumber());
		addCollectorProperty(prop, toIndex);
		return prop;
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder("Collector" + '[');
		
		builder.append("collector.id='" + collectorId + "',");
		
		for (CollectorPropertyDBO prop : properties)
			builder.append(prop.toString() + ' ');
		
		builder.append(']');
		
		return builder.toString();
	}
	
	/**
	 * Returns a CollectorDBO which is a dead copy including all properties.
	 * Deep copy.
	 */
	@Override
	public CollectorDBO clone()
	{
		// Built through the public setters so IDs propagate and the copied properties get fresh
		// sequence numbers. The copy is never live because the live ID is cleared.
		CollectorDBO newCollector = new CollectorDBO();
		newCollector.setCollectorId(getCollectorId());
		newCollector.setLiveCollectorId(null);
		
		List<CollectorPropertyDBO> props = getCollectorProperties();
		if (props != null)
			for (CollectorPropertyDBO prop : props)
				newCollector.addCollectorProperty(prop.clone());
		
		return newCollector; 
	}
	
	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#fromArray(Object[])
	 */
	@Override
	public CollectorDBO fromArray(Object[] data) throws APIException
	{
		// Row layout: collector ID, live collector ID. A null or unconvertible value keeps the
		// current field.
		checkArray(2, data);
		
		setCollectorId(TextUtils.toString(data[0], getCollectorId()));
		// Setting the live ID here also flips the signs of any properties already loaded when
		// liveness changes.
		setLiveCollectorId(TextUtils.toString(data[1], getLiveCollectorId()));
		
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.brinonix.services.common.dbo.DBObject#toArray()
	 */
	@Override
	public Object[] toArray() { return new Object[] { getCollectorId(), getLiveCollectorId(), }; }

	@Override
    public String getTypeKey() { return TYPE_KEY; }


}
