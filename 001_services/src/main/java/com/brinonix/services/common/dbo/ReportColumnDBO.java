/*
 * Base type for report columns. Subclasses supply the UUID, the name and the aggregate and static
 * flags, while this class holds the column's data type and defines equality by UUID alone.
 * DataType converts between its constants, the one-character codes kept in the database, and
 * string names from external data.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.text.TextUtils;

import java.io.Serializable;

/**
 * Super class of all columns defined in a report.  Provides functionality for
 * dealing with columns in a generic manner.
 */
public abstract class ReportColumnDBO<T extends ReportColumnDBO<T>> extends DBObject<T> implements Serializable
{

	// """""""""""""""""""""""""""""" Constants """""""""""""""""""""""""""""""

	private static final long serialVersionUID = 1L;
	public static final String TYPE_KEY = "ReportColumn";

	// ~~~~~~~~~~ Helpers ~~~~~~~~~~

	public static enum DataType
	{
		STRING('S'), INTEGER('I'), FLOAT('F'), DATE('D'), CHAR('C');

		public static final Class<DataType> CLASS = DataType.class;

		public final char code;

		DataType(char code)
		{
			this.code = code;
		}

		/**
		 * Maps a stored code back to its constant, e.g. 'F' gives FLOAT; any character without a
		 * case gives null rather than an exception.
		 */
		public static DataType fromDB(char code)
		{
			switch (code)
			{
			case 'S':
				return STRING;
			case 'C':
				return CHAR;
			case 'I':
				return INTEGER;
			case 'F':
				return FLOAT;
			case 'D':
				return DATE;
			default:
				return null;
			}
		}

		public static DataType fromObject(Object o) throws APIException
		{
			// Only String input is parsed, by constant name through TextUtils.toEnum; any other
			// object, including a DataType constant, gives null.
			if (!(o instanceof String)) return null;
			return TextUtils.toEnum(CLASS, (String) o);
		}
	}

	// """""""""""""""""""""""""""""" Properties """""""""""""""""""""""""""""""

	protected DataType type = DataType.STRING;

	public abstract String getUuid();
	public abstract String getName();

	public abstract boolean isAggregate();
	public abstract boolean isStatic();

	public abstract void setUuid(String uuid);
	public abstract void setName(String name);

	public boolean isNumeric()
	{
		// Relies on type never being null, which setDataType keeps true by falling back to STRING.
		return type.equals(DataType.INTEGER) || type.equals(DataType.FLOAT);
	}

	public void setDataType(DataType type)
	{
		this.type = type;
		if (type == null)
		{
			this.type = DataType.STRING;
		}

	}

	public DataType getDataType()
	{
		return type;
	}

	// From Object

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof ReportColumnDBO<?>)
		{
			ReportColumnDBO<?> dbo = (ReportColumnDBO<?>) o;
			// Both UUIDs must be non-null, so a column without a UUID equals no column, not even
			// itself. hashCode stays consistent with this by hashing only the UUID.
			return getUuid() != null && dbo.getUuid() != null && getUuid().equals(dbo.getUuid());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return getUuid() == null ? 0 : getUuid().hashCode();
	}

}
