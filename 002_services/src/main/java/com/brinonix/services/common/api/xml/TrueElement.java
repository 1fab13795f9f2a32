/*
 * A data element of the TRUE type, built with Boolean.TRUE as its value under its key.
 */
package com.brinonix.services.common.api.xml;

public final class TrueElement extends DataElement
{
	public TrueElement(Element parent, String key)
	{
		super(parent, key, Boolean.TRUE);
	}

	@Override
	public final ElementType getElementType()
	{
		return ElementType.TRUE;
	}

}
