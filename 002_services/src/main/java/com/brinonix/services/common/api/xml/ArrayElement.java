/*
 * Collects the value of each data child, in the order the children are added, into a list, and
 * returns those values as an object array. Child keys are dropped. A child that is not a data
 * element is logged and rejected as corrupted.
 */
package com.brinonix.services.common.api.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class ArrayElement extends DataElement
{
	private final List<Object> list = new ArrayList<Object>();
	
	public ArrayElement(Element parent, String key)
	{
		super(parent, key, null);
	}

	@Override
	public final Object[] getValue()
	{
		// ArrayList.toArray builds a new array on each call, so callers cannot change the backing
		// list through it.
		return list.toArray();
	}
	 
	@Override
	public final ElementType getElementType()
	{
		return ElementType.ARRAY;
	}
	
	@Override
	public void addChild(Element child) throws SAXException 
	{
		if (!( child instanceof DataElement))
			throw corrupted("ARRAY <- " + child.getElementType().name());
		DataElement de = (DataElement) child;
		list.add(de.getValue());
	}

}
