/*
 * Builds a map from each data child's key to its value, and getValue returns that live map rather
 * than a copy. A child that is not a data element is rejected as corrupted.
 */
package com.brinonix.services.common.api.xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public final class HashElement extends DataElement
{
	private final Map<String,Object> map = new HashMap<String, Object>();
	
	public HashElement(Element parent, String key)
	{
		super(parent, key, null);
	}
	
	@Override
	public final Map<String,Object> getValue()
	{
		return map;
	}
	
	@Override
	public final ElementType getElementType()
	{
		return ElementType.HASH;
	}

	@Override
	public final void addChild(Element child) throws SAXException
	{
		if (!(child instanceof DataElement))
			throw corrupted("HASH <- " + child.getElementType().name());
		DataElement de = (DataElement) child;
		// If a key repeats, the later child replaces the earlier value. HashMap also accepts a
		// null key or a null value.
		map.put(de.getKey(), de.getValue());
	}
}
