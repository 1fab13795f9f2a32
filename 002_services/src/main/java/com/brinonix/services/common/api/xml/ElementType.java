/*
 * Names the kinds of node in the request XML: a packet and a request, simple values, and arrays
 * and hashes. It maps each lowercase tag name to its kind.
 */
package com.brinonix.services.common.api.xml;

public enum ElementType
{
	/* object types */
	PACKET,
	REQUEST,
	
	/* simple types */
	NULL,
	TRUE,
	FALSE,
	INTEGER,
	NUMBER,
	STRING,
	
	/* collections */
	ARRAY,
	HASH,
	;
	
	public static ElementType fromName(String name)
	{
		if (name == null || name.length() == 0)
			return null;
		// Switches on the first character and then compares the full name, so "Array" or "nul"
		// fall through to null. Null, empty or unknown names also give null. Both NULL and NUMBER
		// are tested under 'n'.
		switch(name.charAt(0))
		{
		case 'a':
			if (name.equals("array"))
				return ARRAY;
			break;
		case 'f':
			if (name.equals("false"))
				return ElementType.FALSE;
			break;
		case 'h':
			if (name.equals("hash"))
				return HASH;
			break;
		case 'i':
			if (name.equals("integer"))
				return INTEGER;
			break;
		case 'n':
			if (name.equals("null"))
				return ElementType.NULL;
			if (name.equals("number"))
				return NUMBER;
			break;
		case 'p':
			if (name.equals("packet"))
				return PACKET;
			break;
		case 'r':
			if (name.equals("request"))
				return REQUEST;
			break;
		case 's':
			if (name.equals("string"))
				return ElementType.STRING;
			break;
		case 't':
			if (name.equals("true"))
				return ElementType.TRUE;
			break;
		}
		return null;
	}
}
