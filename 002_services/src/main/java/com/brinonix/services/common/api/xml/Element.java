package com.brinonix.services.common.api.xml;

import com.brinonix.services.common.api.AbstractProtocolImpl;
import com.brinonix.services.common.api.ProtocolException;

import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Base node of the parse tree; each element knows its parent and accepts children as they close.
 */
public abstract class Element
{
	protected static final Logger log = AbstractProtocolImpl.log;

	public final Element parent;
	
	Element(Element parent)
	{
		this.parent = parent;
	}
	
	public abstract ElementType getElementType();
	
	public abstract void addChild(Element child) throws SAXException;
	
	
	/**
	 * Logs a warning and returns an appropriate Exception.
	 *  
	 * @param msg	The warning to be logged to the application logger.
	 */
	public static SAXException corrupted(String msg)
	{
		log.warning("Corrupted - " + msg);
		return new SAXException(ProtocolException.corrupted());
	}

}
