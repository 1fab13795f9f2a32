package com.brinonix.services.common.api.xml;

import org.xml.sax.SAXException;

/**
 * An element that carries one value under an optional key; a plain value takes no children.
 */
public abstract class DataElement extends Element
{
	private final String key;
	private final Object value;
	
	DataElement(Element parent, String key, Object value)
	{
		super(parent);
		this.key = key;
		this.value = value;
	}
	
	public final String getKey()
	{
		return key;
	}
	
	public Object getValue()
	{
		return value;
	}
	
	@Override
	public void addChild(Element child) throws SAXException
	{
		// Any child is refused; the message names the two element types as parent <- child.
		throw corrupted(getElementType().name() + " <- " + child.getElementType().name());
	}
}
