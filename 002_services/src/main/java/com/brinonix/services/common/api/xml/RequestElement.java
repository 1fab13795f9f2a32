/*
 * Builds an APIRequest from the cmd attribute, read as hexadecimal, when the element is created,
 * and then copies each data child's key and value into that request. Any element that is
 * constructed therefore holds a non-null request.
 */
package com.brinonix.services.common.api.xml;

import com.brinonix.services.common.api.APIRequest;

import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class RequestElement extends Element
{
	private APIRequest req = null;
	
	public RequestElement(Element parent, Attributes atts, boolean isServer) throws SAXException 
	{
		super(parent);
		String cmdId = atts.getValue("cmd");
		try
		{
			if (cmdId != null)
			{
			
				// Only the range 1 to 0xFFFFFFFF is accepted. For example, "ff" gives 255, while
				// "0" is logged and rejected. The int cast wraps values above 0x7FFFFFFF, so
				// "ffffffff" becomes -1.
				long cmd = Long.parseLong(cmdId, 16);
				if (cmd > 0 && cmd <= 0xFFFFFFFFL)
					req = new APIRequest((int) cmd);
				else
					log.warning("REQUEST - cmd=" + Long.toHexString(cmd));
			}
		}
		catch (NumberFormatException nfe)
		{
			log.log(Level.WARNING, "!!!" , nfe);
		}
		// A missing, unparseable or out-of-range cmd leaves req null, so the constructor throws
		// and addChild never sees a null request.
		if (req == null)
			throw corrupted("REQUEST - cmd=" + cmdId);
	}

	@Override
	public final ElementType getElementType()
	{
		return ElementType.REQUEST;
	}

	@Override
	public final void addChild(Element child) throws SAXException
	{
		if (!(child instanceof DataElement))
			throw corrupted("REQUEST <- " + child.getElementType().name());
		DataElement de = (DataElement) child;
		req.put(de.getKey(), de.getValue());
	}

	public final APIRequest getRequest()
	{
		return req;
	}
}
