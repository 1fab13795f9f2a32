/*
 * Holds one report's header row, plus the lists of fields and filters attached to it, and converts
 * the header between a positional Object array and typed properties. fromArray reads eight slots
 * into this instance, and toArray writes them back in the same slot order. The field and filter
 * lists are attached separately through their setters and kept as unmodifiable views. The nested
 * Format and DataSet enums each map a one-character stored code to a constant in fromDB and accept
 * a String in fromObject.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class ReportDBO extends DBObject {
	public static final String TYPE_KEY = "Report";
	public static final String PRIVATE = "PRIVATE";
	public static final String PUBLIC = "PUBLIC";
	
	private String uuid;
	private String userId;
	private String title;
	private String location;
	private String name;
	private Format format;
	private DataSet dataSet;
	private int fetchLimit = 0;
	
	private List<ReportFieldDBO> fields;
	private List<ReportFilterDBO> filters;

	@Override
	public ReportDBO fromArray(Object[] data) throws APIException {
		// Slots are positional: 0 uuid, 1 userId, 2 location, 3 name, 4 dataSet, 5 format, 6
		// title, 7 fetchLimit, and toArray emits the same order. This instance is filled in place
		// and returned, so the call can be chained.
		checkArray(8, data);
		setUuid(TextUtils.toString(data[0], null));
		setUserId(TextUtils.toString(data[1], null));
		setLocation(TextUtils.toString(data[2], null));
		setName(TextUtils.toString(data[3], null));
		setDataSet(DataSet.fromObject(data[4]));
		setFormat(Format.fromObject(data[5]));
		setTitle(TextUtils.toString(data[6], null));
		setFetchLimit(TextUtils.toInt(data[7], 0));
		return this;
	}
	
	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override
	public boolean isLive() {
		// A report counts as live only once it has a uuid; one built without an id is not live.
		return uuid != null;
	}
	
	public boolean isPublic() {
		// This is an exact, case-sensitive match on the PUBLIC constant, so a null location,
		// PRIVATE or any other value reads as not public.
		return PUBLIC.equals(location);
	}

	public Object[] toArray() {
		return new Object[] {getUuid(), getUserId(), getLocation(), getName(), getDataSet(), getFormat(), getTitle(), getFetchLimit()};
	}

	/**
	 * Only null is rejected; any non-null string passes with no further check.
	 */
	static public void sanityCheckId(String reportId) throws APIException {
		if (reportId == null)
			throw APIException.invalid(TYPE_KEY, "ID");
	}

	public int getFetchLimit() {
		return fetchLimit;
	}

	public Format getFormat() {
		return format;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public String getUuid() {
		return uuid;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public DataSet getDataSet() {
		return dataSet;
	}

	public void setFetchLimit(int fetchLimit) {
		this.fetchLimit = fetchLimit;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUuid(String reportId) {
		this.uuid = reportId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}
	
	public List<ReportFieldDBO> getFields() {
		return fields;
	}
	
	public List<ReportFilterDBO> getFilters() {
		return filters;
	}
	
	public ReportFieldDBO getField(int idx) {
		// A null or empty list gives null. Otherwise idx goes straight to List.get, so an
		// out-of-range index throws IndexOutOfBoundsException.
		return fields == null || fields.isEmpty() ? null : fields.get(idx);
	}
	
	public ReportFilterDBO getFilter(int idx) {
		// Unlike getField, only a null list yields null; an empty list throws from List.get for
		// any index.
		return filters == null ? null : filters.get(idx);
	}

	public void setFields(List<ReportFieldDBO> fields) {
		// The caller's list is sorted in place by FieldComparator and then wrapped, not copied, so
		// later changes to that list show through. A null list is not accepted here, because
		// sorting it fails.
		Collections.sort(fields, new ReportFieldDBO.FieldComparator());
		this.fields = Collections.unmodifiableList(fields);
	}
	
	public void setFilters(List<ReportFilterDBO> filters) {
		this.filters = filters == null ? null : Collections.unmodifiableList(filters);
	}

	public enum Format {
		TABLE('T'),
		PIE_CHART('P'),
		BAR_CHART('B'),
		LINE_CHART('L');
		
		public static final Class<Format> CLASS = Format.class;
		
		public final char code;
		
		Format(char code) {
			this.code = code;
		}

		/**
		 * An unknown code falls through the switch and returns null rather than throwing.
		 */
		public static Format fromDB(char code) {
			switch (code) {
			case 'T':
				return TABLE;
			case 'P':
				return PIE_CHART;
			case 'B':
				return BAR_CHART;
			case 'L':
				return LINE_CHART;
			}
			return null;
		}
		
		public static Format fromObject(Object value) throws APIException {
			// Any non-String value, null included, gives null without reaching TextUtils.toEnum.
			if (!(value instanceof String))
				return null;
			return TextUtils.toEnum(CLASS, (String)value);
		}

	}
	
	public enum DataSet {
		ANALYTIC('A'),
		BUILD('B'),
		CAPACITY('C'),
		PROJECT('P'),
		STEP('S'),
		QUALITY('Q'),
		RESOURCE('R'),
		XML('X'),
		BOM('Z');
		
		public static final Class<DataSet> CLASS = DataSet.class;
		
		public final char code;
		
		DataSet(char code) {
			this.code = code;
		}
		
		public static DataSet fromDB(char code) {
			switch (code) {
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
			}
			return null;
		}
		
		public static DataSet fromObject(Object value) throws APIException {
			// This follows the same rule as Format.fromObject: only a String is converted.
			if (!(value instanceof String))
				return null;
			return TextUtils.toEnum(CLASS, (String)value);
		}
		
	}

}
