/*
 * Holds a report definition: its owner, location, name and title, the data set it draws on, its
 * display format, a fetch limit, and its field and filter lists. DataSet and Format translate
 * between constants, one-character database codes and string names. toArray and fromArray exchange
 * only the eight scalar values in a fixed order, so fields and filters must be set separately
 * through setFields and setFilters. The Version argument does not change the layout.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.text.TextUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * DBO representing a "Report" database record.
 *
 */
public final class ReportDBO extends DBObject<ReportDBO> implements Serializable
{

	// """""""""""""""""""""""""""""" Constants """""""""""""""""""""""""""""""

	private static final long serialVersionUID = 1L;
	public static final String TYPE_KEY = "Report";

	/**
	 * These are the values isPublic compares location against; any other location, including null,
	 * reads as not public.
	 */
	public static final String PRIVATE = "PRIVATE";
	public static final String PUBLIC = "PUBLIC";

	// ~~~~~~~~~~ Helpers ~~~~~~~~~~

	public static enum DataSet
	{

		ANALYTIC('A'), BUILD('B'), CAPACITY('C'), PROJECT('P'), STEP('S'), QUALITY('Q'), RESOURCE('R'), XML('X'), BOM('Z');

		public static final Class<DataSet> CLASS = DataSet.class;

		public final char code;

		DataSet(char code)
		{
			this.code = code;
		}

		/**
		 * Any character without a case gives null, e.g. 'Y' has no constant while 'Z' gives BOM.
		 */
		public static DataSet fromDB(char code)
		{
			switch (code)
			{
			case 'A':
				return ANALYTIC;
			case 'B':
				return BUILD;
			case 'C':
				return CAPACITY;
			case 'P':
				return PROJECT;
			case 'S':
				return STEP;
			case 'Q':
				return QUALITY;
			case 'R':
				return RESOURCE;
			case 'X':
				return XML;
			case 'Z':
				return BOM;
			default:
				return null;
			}
		}

		public static DataSet fromObject(Object o) throws APIException
		{
			// Only String names are parsed; any other object, including a DataSet constant, gives
			// null.
			if (!(o instanceof String)) return null;
			return TextUtils.toEnum(CLASS, (String) o);
		}
	}

	public static enum Format
	{
		TABLE('T'), PIE_CHART('P'), BAR_CHART('B'), LINE_CHART('L');

		public static final Class<Format> CLASS = Format.class;

		public final char code;

		Format(char code)
		{
			this.code = code;
		}

		public static Format fromDB(char code)
		{
			switch (code)
			{
			case 'T':
				return TABLE;
			case 'P':
				return PIE_CHART;
			case 'B':
				return BAR_CHART;
			case 'L':
				return LINE_CHART;
			default:
				return null;
			}
		}

		public static Format fromObject(Object o) throws APIException
		{
			if (!(o instanceof String)) return null;
			return TextUtils.toEnum(CLASS, (String) o);
		}
	}

	// """""""""""""""""""""""""""""" Inherited """"""""""""""""""""""""""""""""

	@Override
	public String getTypeKey()
	{
		return TYPE_KEY;
	}

	@Override
	public boolean isLive()
	{
		// Only a null check is made here, not the TextUtils.isEmpty test that ReflectionDBO uses.
		return uuid != null;
	}

	public boolean isPublic()
	{
		return PUBLIC.equals(location);
	}

	public static void sanityCheckId(String reportId) throws APIException
	{
		// Rejects only a null id; no format check is made.
		if (reportId == null) throw APIException.invalid("Report", "UUID");
	}

	// """""""""""""""""""""""""""""" Properties """""""""""""""""""""""""""""""

	private String uuid, userId, title, location, name;
	private Format format;
	private DataSet dataSet;
	/**
	 * Zero is both the initial value and the fallback fromArrayV1 uses when slot 7 cannot be read
	 * as an int.
	 */
	private int fetchLimit = 0;

	private List<ReportFieldDBO> fields;
	private List<ReportFilterDBO> filters;

	// ~~~~~~~~~~ Accessors ~~~~~~~~~~

	public int getFetchLimit()
	{
		return fetchLimit;
	}

	public Format getFormat()
	{
		return format;
	}

	public String getLocation()
	{
		return location;
	}

	public String getName()
	{
		return name;
	}

	public String getUuid()
	{
		return uuid;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getTitle()
	{
		return title;
	}

	public DataSet getDataSet()
	{
		return dataSet;
	}

	public void setFetchLimit(int fetchLimit)
	{
		this.fetchLimit = fetchLimit;
	}

	public void setFormat(Format format)
	{
		this.format = format;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setUuid(String reportId)
	{
		this.uuid = reportId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDataSet(DataSet dataSet)
	{
		this.dataSet = dataSet;
	}

	public List<ReportFieldDBO> getFields()
	{
		return fields;
	}

	public List<ReportFilterDBO> getFilters()
	{
		return filters;
	}

	public ReportFieldDBO getField(int idx)
	{
		// A null or empty list gives null. Otherwise idx goes straight to List.get, so an
		// out-of-range index throws IndexOutOfBoundsException.
		if (fields == null || fields.isEmpty()) return null;
		return fields.get(idx);
	}

	public ReportFilterDBO getFilter(int idx)
	{
		// Unlike getField, an empty list is not caught here, so any index on an empty list throws.
		if (filters == null) return null;
		return filters.get(idx);
	}

	public void setFields(List<ReportFieldDBO> fields)
	{
		// Sorts the caller's list in place by FieldComparator before wrapping it, so the caller's
		// own list is reordered and a null list is not accepted. The stored list is an
		// unmodifiable view, so later changes made through the caller's reference still show
		// through it.
		Collections.sort(fields, new ReportFieldDBO.FieldComparator());
		this.fields = Collections.unmodifiableList(fields);
	}

	public void setFilters(List<ReportFilterDBO> filters)
	{
		// A null list is kept as null, and getFilter then answers null for every index.
		this.filters = filters != null ? Collections.unmodifiableList(filters) : null;
	}

	// """""""""""""""""""""""""""""" API """"""""""""""""""""""""""""""""""""""

	// ~~~~~~~~~~ Data API ~~~~~~~~~~

	private Object[] toArrayV1()
	{
		// Eight slots in this order: uuid, userId, location, name, dataSet, format, title,
		// fetchLimit. The two enums go out as constants and fetchLimit as a boxed Integer.
		return new Object[] { getUuid(), getUserId(), getLocation(), getName(), getDataSet(), getFormat(), getTitle(),
				getFetchLimit() };
	}

	private ReportDBO fromArrayV1(Object[] data) throws APIException
	{
		checkArray(8, data);
		// Every field is overwritten, with null where a slot supplies nothing, so fromArray resets
		// the receiver rather than merging into it.
		setUuid(TextUtils.toString(data[0], null));
		setUserId(TextUtils.toString(data[1], null));
		setLocation(TextUtils.toString(data[2], null));
		setName(TextUtils.toString(data[3], null));
		// DataSet.fromObject and Format.fromObject parse only String names, e.g. "BUILD" or
		// "TABLE"; any other value in these slots leaves the field null.
		setDataSet(DataSet.fromObject(data[4]));
		setFormat(Format.fromObject(data[5]));
		setTitle(TextUtils.toString(data[6], null));
		setFetchLimit(TextUtils.toInt(data[7], 0));
		return this;
	}

	public Object[] toArray()
	{
		return toArrayV1();
	}

	public Object[] toArray(Version version) throws APIException
	{
		return toArrayV1();
	}

	public ReportDBO fromArray(Object[] data) throws APIException
	{
		return fromArrayV1(data);
	}

	public ReportDBO fromArray(Object[] data, Version version) throws APIException
	{
		return fromArrayV1(data);
	}

}
