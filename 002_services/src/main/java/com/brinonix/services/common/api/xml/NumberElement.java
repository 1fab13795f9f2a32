/*
 * A data element of the NUMBER type that passes the given Number straight to the DataElement
 * constructor.
 */
package com.brinonix.services.common.api.xml;

public final class NumberElement extends DataElement
{
	public NumberElement(Element parent, String key, Number value)
	{
		super(parent, key, value);
	}
	
	@Override
	public final ElementType getElementType() 
	{
		return ElementType.NUMBER;
	}
}
