/*
 * A data element of the NULL type, built with a null value under its key.
 */
package com.brinonix.services.common.api.xml;

public final class NullElement extends DataElement
{
	public NullElement(Element parent, String key)
	{
		super(parent, key, null);
	}

	@Override
	public final ElementType getElementType()
	{
		return ElementType.NULL;
	}
}
