/*
 * Holds one manifest property: the owning manifest's name, the property name and value, and a
 * category coded by a single character. Equality and hashing both use only the property name and
 * category, so the value and owner play no part in matching. The category is never null: it starts
 * as NORMAL, and its setter ignores null, which also covers fromArray when the category element
 * cannot become a Category.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
 * Wraps a single property of an artifact manifest.
 *
 */
public class ManifestPropertyDBO extends DBObject
{
	// Static constants

	public static final String TYPE_KEY = "ManifestProperty";

	@Override
    public String getTypeKey()
	{
		return TYPE_KEY;
	}

	@Override
    public boolean isLive()
	{
		return true;
	}


	// Instance Fields

	private String serverName      = null;
	private String propertyName    = null;
	private String propertyValue   = null;
	private Category propertyCategory = Category.NORMAL;


	public ManifestPropertyDBO()
	{
	}

	/**
	 * A null newCategory leaves the NORMAL default in place.
	 */
	public ManifestPropertyDBO(String newManifestName, String newName, String newValue, Category newCategory)
	{
		this();

		this.setServerName(newManifestName);
		this.setPropertyName(newName);
		this.setPropertyValue(newValue);
		this.setPropertyCategory(newCategory);
	}


	// Accessors

    public String getServerName()
    {
        return serverName;
    }

    public String getPropertyName()
    {
    	return propertyName;
    }

    public String getPropertyValue()
    {
    	return propertyValue;
    }

    public Category getPropertyCategory()
    {
    	return propertyCategory;
    }

    public void setServerName(String serverName)
    {
    	this.serverName = serverName;
    }

    public void setPropertyName(String propertyName)
    {
    	this.propertyName = propertyName;
    }


    public void setPropertyValue(String propertyValue)
    {
    	this.propertyValue = propertyValue;
    }

    public void setPropertyCategory(Category newPropertyCat)
    {
    	if (newPropertyCat != null)
    		this.propertyCategory = newPropertyCat;
    }

    /**
     * For the name "version" with NORMAL, the hashed string is "versionNORMAL"; a null name gives
     * "nullNORMAL", so null names hash consistently with how equals treats them.
     */
    @Override
    public int hashCode()
    {
    	// Uses only the name and category, the same fields equals compares.
    	return (""+this.propertyName+this.propertyCategory).hashCode();
    }

    @Override
    public ManifestPropertyDBO fromArray(Object[] data) throws APIException
	{
		checkArray(4, data);

		this.setServerName(TextUtils.toString(data[0], getServerName()));
		this.setPropertyName(TextUtils.toString(data[1], getPropertyName()));
		this.setPropertyValue(TextUtils.toString(data[2], getPropertyValue()));
		// Category.fromObject returns null for a non-String element, and the setter then keeps the
		// current category instead of clearing it.
		this.setPropertyCategory(Category.fromObject(data[3]));

		return this;
	}

    @Override
    public Object[] toArray()
    {
    	return new Object[] {
    			this.getServerName()     ,
    			this.getPropertyName()   ,
    			this.getPropertyValue()  ,
    			this.getPropertyCategory()
    		};
    }

    @Override
    public boolean equals(Object other)
    {
    	if (!(other instanceof ManifestPropertyDBO))
    		return false;

    	ManifestPropertyDBO otherProp = (ManifestPropertyDBO)other;

    	// Names match when they are equal or both null, and categories compare by identity; for
    	// example, two "version" properties in USER with different values are equal.
    	return
    		((this.propertyName  != null) && this.propertyName .equals(otherProp.getPropertyName())  ||
    		 (this.propertyName  == otherProp.getPropertyName()) ) &&
    		(this.propertyCategory == otherProp.getPropertyCategory());
    }


    @Override
    public String toString()
    {
    	StringBuilder s = new StringBuilder(this.getClass().getName() + "[");
    	
    	s.append("ServerName='" + this.getServerName() + "',");
    	s.append("PropertyName='" + this.getPropertyName() + "',");
    	s.append("PropertyValue='" + this.getPropertyValue() + "',");
    	s.append("Category='" + this.getPropertyCategory() + "']");
    	
    	return s.toString();
    }

    
    public static enum Category
    {
    	AUTO         ('A'),
    	NORMAL       ('N'),
    	USER         ('U');

    	public final char code;

    	private Category(char code)
    	{
    		this.code = code;
    	}

	/**
	 * Maps the one-character code back to a constant; any character other than 'A', 'N' or 'U'
	 * falls back to NORMAL instead of failing.
	 */
	public static Category fromDB(char c)
	{
		switch (c)
		{
			case 'A':
				return AUTO;
			case 'N':
				return NORMAL;
			case 'U':
				return USER;
			default:
				return NORMAL;
		}
	}


    		

	/**
	 * Accepts only a String and returns null for anything else, including null; the conversion
	 * itself is done by TextUtils.toEnum with CLASS.
	 */
	public static Category fromObject(Object o) throws APIException
	{
		if (!(o instanceof String))
			return null;

		return TextUtils.toEnum(CLASS, (String)o);
	}

		public static final Class<Category> CLASS = Category.class;
    	
    }
}
