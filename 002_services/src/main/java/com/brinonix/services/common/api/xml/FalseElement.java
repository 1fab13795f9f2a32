/*
 * A data element of the FALSE type, built with Boolean.FALSE as its value under its key.
 */
package com.brinonix.services.common.api.xml;

public final class FalseElement extends DataElement
{
	public FalseElement(Element parent, String key)
	{
		super(parent, key, Boolean.FALSE);
	}

	@Override
	public final ElementType getElementType()
	{
		return ElementType.FALSE;
	}

}
