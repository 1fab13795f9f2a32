/*
 * The root of a parsed packet: it has no parent, accepts only request children and keeps the
 * request of the most recent one. getRequest logs a warning and throws a corrupted protocol error
 * when no request child was added.
 */
package com.brinonix.services.common.api.xml;

import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.ProtocolException;

import org.xml.sax.SAXException;

public final class PacketElement extends Element
{
	private APIRequest req = null;
	
	public PacketElement()
	{
		super(null);
	}
	
	@Override
	public final ElementType getElementType()
	{
		return ElementType.PACKET;
	}

	@Override
	public final void addChild(Element child) throws SAXException
	{		
		if (!(child instanceof RequestElement))
			throw corrupted("PACKET <- " + child.getElementType().name());
		// A second request child replaces the first, so only the last one survives.
		req = ((RequestElement) child).getRequest();
	}

	public final APIRequest getRequest() throws ProtocolException
	{
		if (req == null)
		{
			log.warning("Corrupted - PACKET is empty");
			throw ProtocolException.corrupted();
		}
		return req;
	}

}
