/*
 * A data element of the STRING type that passes its text value to the DataElement constructor.
 */
package com.brinonix.services.common.api.xml;

public final class StringElement extends DataElement
{
	public StringElement(Element parent, String key, String value)
	{
		super(parent, key, value);
	}
	
	@Override
	public final ElementType getElementType() 
	{
		return ElementType.STRING;
	}
	
}
