/*
 * A data element of the INTEGER type that boxes its int through Integer.valueOf before handing it
 * to the DataElement constructor.
 */
package com.brinonix.services.common.api.xml;

public final class IntegerElement extends DataElement
{
	public IntegerElement(Element parent, String key, int value)
	{
		super(parent, key, Integer.valueOf(value));
	}
	
	@Override
	public final ElementType getElementType() 
	{
		return ElementType.INTEGER;
	}

}
