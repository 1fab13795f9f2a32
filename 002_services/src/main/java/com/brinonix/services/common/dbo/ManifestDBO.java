/*
 * Holds a manifest's name and its properties, keyed by property name, but converts only the name
 * to and from a one-element array. Properties are attached through setProperties or through
 * addProperty, which also stamps this manifest's name onto the property. They are read back as a
 * whole, by name, or as a name-to-value map for one category. The manifest is live once its name
 * is non-empty.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps an artifact manifest.
 *
 */
public class ManifestDBO extends DBObject
{
	// Static constants

	public static final String TYPE_KEY = "Manifest";

	@Override
    public String getTypeKey()
	{
		return TYPE_KEY;
	}

	@Override
    public boolean isLive()
	{
		return !TextUtils.isEmpty(name);
	}


	// Instance Fields

	private String name         = null;
	/**
	 * Keyed by property name alone, so two properties with the same name but different categories
	 * cannot both be held; the later put replaces the earlier one.
	 */
	private Map<String, ManifestPropertyDBO> properties = new HashMap<String, ManifestPropertyDBO>();


	// Accessors

    public String getName()
    {
        return name;
    }

    /**
     * @return a collection of Properties.
     */
    public Collection<ManifestPropertyDBO> getProperties()
    {
    	// A read-only view over the map's values: it shows later changes to the map and throws
    	// UnsupportedOperationException if modified.
    	return Collections.unmodifiableCollection(properties.values());
    }

    /**
     * Returns all properties of a given category.
     */
    public Map<String, String> getProperties(ManifestPropertyDBO.Category category)
    {
    	Map<String, String> props = new HashMap<String, String>();
    	for (ManifestPropertyDBO prop : properties.values())
    	{
    		// Enum constants compare by identity. Passing null returns an empty map, because
    		// ManifestPropertyDBO never stores a null category.
    		if (prop.getPropertyCategory() == category)
    		{
    			props.put(prop.getPropertyName(), prop.getPropertyValue());
    		}
    	}
    	return props;
    }

    public void setName(String name)
    {
    	this.name = name;
    }

    public void setProperties(Collection<ManifestPropertyDBO> newProperties)
    {
    	// A null collection is treated as empty, so the call then only clears the current
    	// properties; when the input has duplicate names, the last one wins.
    	newProperties = (newProperties == null) ?
    			new ArrayList<ManifestPropertyDBO>() : newProperties;
    	
    	this.properties.clear();
    	for (ManifestPropertyDBO prop : newProperties)
    	{
    		this.properties.put(prop.getPropertyName(), prop);
    	}
    }

    public void addProperty(ManifestPropertyDBO newProperty)
    {
    	// newProperty must be non-null. Its serverName is overwritten with this manifest's current
    	// name, and any existing property with the same name is replaced.
    	newProperty.setServerName(this.getName());
    	this.properties.put(newProperty.getPropertyName(), newProperty);
    }

    public String getPropertyValue(String propertyName)
    {
    	ManifestPropertyDBO prop = getProperty(propertyName);
    	return prop != null ? prop.getPropertyValue() : null;
    }

    public ManifestPropertyDBO getProperty(String propertyName)
    	{ return this.properties.get(propertyName); }

    public ManifestPropertyDBO removeProperty(String propertyName)
    	{ return this.properties.remove(propertyName); }


	// Utility
    public static void sanityCheck(String name) throws APIException
    {
		if (TextUtils.isEmpty(name))
		{
			throw new APIException("Manifest", "Name");
		}
	}

	/**
	 * Provides a debugging string.
	 */
	@Override
    public String toString()
	{
		StringBuilder s = new StringBuilder(this.getClass().getName() + "[");

		s.append("name='"  + this.name  + "',");

        for (ManifestPropertyDBO prop : this.properties.values())
        {
        	s.append(prop);
        }

        s.append("]");

        return s.toString();
    }


	@Override
	public ManifestDBO fromArray(Object[] data) throws APIException
	{
		// Expects exactly one element, the name at index 0, matching toArray.
		checkArray(1, data);

		// Properties are not processed here.
		this.setName(TextUtils.toString(data[0], getName()));

		return this;
	}

	@Override
    public Object[] toArray()
	{
		return new Object[] { getName() };
	}

}
