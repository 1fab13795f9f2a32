/*
 * Holds one category's bill-of-materials data for a build: named sections of columns keyed by
 * section uuid, plus a flat list of rows, each tagged with the uuid of its section. The nested
 * BOMSection and BOMField types describe column layout, BOMRowData carries one row's string
 * values, and each DB class here flattens itself to a positional Object[] through toArray and
 * rebuilds from one through fromArray. Serialization nests: a category array holds section arrays,
 * which hold field arrays, while rows are written inline as {sectionUuid, values} pairs. Reading
 * adds to whatever sections and rows the object already holds rather than clearing them.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.ProtocolException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BOMCategoryDataDBO extends UUIDKeyedDBObject<BOMCategoryDataDBO> {

	// ================================================================
	// Constants

	public static final String TYPE_KEY = "BOMCategoryData";

	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override
	public boolean isLive() {
		// Fixed false: unlike the manifest and scan-data types, this object reports itself as not
		// live whatever its uuid is.
		return false;
	}

	// ================================================================
	// Private fields

	/** The build associated with this category data. */
	private String buildUuid = null;
	/** The category name. */
	private String categoryName = null;
	/** The column headers for the overall collection of data; sections are loose agglomerations of column definitions. */
	private Map<String, BOMSection> sectionUuidToSections = new HashMap<String, BOMSection>();
	/** a list of row data values (in-line is also OK) associated with their section */
	private List<BOMRowData> rowData = new ArrayList<BOMRowData>();

	// ================================================================
	// Public methods - Getters

	public String getBuildUuid() {
		return buildUuid;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public BOMSection getSection(String sectionUuid) {
		// The null guard is needed because setSections may replace the map with null; an unknown
		// uuid also yields null.
		return sectionUuidToSections != null ? sectionUuidToSections.get(sectionUuid) : null;
	}

	public Collection<BOMSection> getSections() {
		// Returns the map's live values view, so removals through it change this object; its order
		// is HashMap order, not insertion order.
		return sectionUuidToSections != null ? sectionUuidToSections.values() : null;
	}

	public List<BOMRowData> getRowData() {
		// Returns the list itself, so callers that add to it change what toArray writes.
		return rowData;
	}

	// ================================================================
	// Public methods - Setters

	public void addSection(String sectionUuid, BOMSection section) {
		// Recreates the map if setSections left it null; a repeated uuid replaces the earlier
		// section.
		sectionUuidToSections = sectionUuidToSections != null ? sectionUuidToSections : new HashMap<String, BOMSection>();
		sectionUuidToSections.put(sectionUuid, section);
	}

	public void addRowData(BOMRowData newRowData) {
		// rowData is only assigned at its declaration, so it is never null and needs no guard,
		// unlike the section map.
		rowData.add(newRowData);
	}

	public void setBuildUuid(String newBuildUuid) {
		buildUuid = newBuildUuid;
	}

	public void setCategoryName(String name) {
		categoryName = name;
	}

	public void setSections(Map<String, BOMSection> newSectionMap) {
		// Keeps the caller's map by reference and accepts null; getSection and getSections then
		// return null until addSection makes a new map.
		sectionUuidToSections = newSectionMap;
	}

	// ================================================================
	// Public methods - General

	public String toString() {
		// BOMRowData defines no toString, so each row prints as default object text inside the
		// list.
		StringBuilder sb = new StringBuilder();

		sb.append("BOMCategoryDataDBO[")
			.append("uuid=" + getUuid() + ", ")
			.append("buildUuid=" + getBuildUuid() + ", ")
			.append("categoryName=" + getCategoryName() + ", ")
			.append("sections=" + getSections() + ", ")
			.append("rowData=" + getRowData() + "]");

		return sb.toString();
	}

	// ================================================================
	// Protected methods - API

	// V1
	private Object[] toArrayV1() {
		// serialize sections and row data
		Object[][] sectionArrays = null;

		// Gather up section object information.
		if ( sectionUuidToSections != null && sectionUuidToSections.size() > 0 ) {
			// The slot stays null when there are no sections, so an empty map and a null map both
			// serialize as null rather than as an empty array.
			sectionArrays = new Object[sectionUuidToSections.size()][];

			int i = 0;
			Collection<BOMSection> sections = sectionUuidToSections.values();
			// Sections are written in HashMap iteration order; the reader re-keys them by uuid, so
			// their order carries no meaning.
			for ( BOMSection bomSection : sections )
				sectionArrays[i++] = bomSection.toArray();
		}

		// Gather up data pertaining to rows -- this is actually row data, not table data
		Object[][] rowDataArrays = null;

		// Same rule as sections: an empty row list is written as null.
		if ( rowData != null && rowData.size() > 0 ) {
			rowDataArrays = new Object[rowData.size()][];
			int i = 0;
			for ( BOMRowData data : rowData ) {
				// Each row becomes a two-element pair; a row for section S with values a and b is
				// written as {S, {a, b}}.
				rowDataArrays[i++] = new Object[] { data.getSectionUuid(), data.getValues() };
			}
		}

		// Positional layout: 0 uuid, 1 build uuid, 2 category name, 3 section arrays, 4 row pairs;
		// fromArrayV1 reads the same indices.
		return new Object[] { getUuid(), getBuildUuid(), getCategoryName(), sectionArrays, rowDataArrays };
	}

	// V1
	private BOMCategoryDataDBO fromArrayV1(Object[] data) throws APIException {
		// checkArray is given the expected count of five, matching the layout toArrayV1 writes.
		checkArray(5, data);

		// Each scalar is read with its current value passed as the second argument of
		// TextUtils.toString.
		setUuid(TextUtils.toString(data[0], getUuid()));
		setBuildUuid(TextUtils.toString(data[1], getBuildUuid()));
		setCategoryName(TextUtils.toString(data[2], getCategoryName()));
		if ( data[3] != null ) {
			// A non-null slot that is not an array is reported as a corrupted protocol message.
			if ( !(data[3] instanceof Object[]) )
				throw APIException.unexpected(ProtocolException.corrupted());

			Object[] sectionArrays = (Object[])data[3];
			// if no sections listed, do nothing
			if ( sectionArrays.length > 0 ) {
				for (int i = 0; i < sectionArrays.length; i++) {
					if ( !(sectionArrays[i] instanceof Object[]) )
						throw APIException.unexpected(ProtocolException.corrupted());
					// Each section is rebuilt by its own fromArray and keyed by the uuid it
					// carries, so two entries with the same uuid leave only the later one.
					BOMSection section = new BOMSection().fromArray((Object[])sectionArrays[i]);
					addSection(section.getUuid(), section);
				}
			}
		}
		// Each row data entry is an array of { sectionUuid, values[] }.
		if ( data[4] != null ) {
			if ( !(data[4] instanceof Object[]) )
				throw APIException.unexpected(ProtocolException.corrupted());

			Object[] rowDataArrays = (Object[])data[4];
			// if no row data, do nothing.
			if ( rowDataArrays.length > 0 ) {
				for (int i = 0; i < rowDataArrays.length; i++ ) {
					if ( !(rowDataArrays[i] instanceof Object[]) )
						throw APIException.unexpected(ProtocolException.corrupted());

					Object[] thisRowDataArray = (Object[])rowDataArrays[i];
					// The section uuid must be a String; a null there also fails this instanceof
					// check and is reported as corrupted.
					if ( !(thisRowDataArray[0] instanceof String) )
						throw APIException.unexpected(ProtocolException.corrupted());

					String sectionUuid = (String)thisRowDataArray[0];

					// A null values slot produces a row whose values stay null rather than an
					// empty array.
					String[] values = null;
					if ( thisRowDataArray[1] != null ) {
						if ( !(thisRowDataArray[1] instanceof Object[]) )
							throw APIException.unexpected(ProtocolException.corrupted());

						Object[] objValues = (Object[])thisRowDataArray[1];

						// The slot is only known to be an Object[], so each element is checked and
						// copied into a new String[]; a null element is rejected as corrupted.
						values = new String[objValues.length];

						for (int j = 0; j < objValues.length; j++ ) {
							if ( !(objValues[j] instanceof String) )
								throw APIException.unexpected(ProtocolException.corrupted());

							values[j] = (String)objValues[j];
						}
					}
					// Rows are appended, so calling fromArray on an object that already holds rows
					// adds to them.
					addRowData(new BOMRowData(sectionUuid, values));
				}
			}
		}
		return this;
	}

	/** Always returns toArrayV1() - there are no other versions! */
	public Object[] toArray() {
		return toArrayV1();
	}

	/** Always returns toArrayV1() - there are no other versions! */
	public Object[] toArray(Version version) throws APIException {
		return toArrayV1();
	}

	/** Always returns fromArrayV1() - there are no other versions! */
	public BOMCategoryDataDBO fromArray(Object[] data) throws APIException {
		return fromArrayV1(data);
	}

	/** Always returns fromArrayV1() - there are no other versions! */
	public BOMCategoryDataDBO fromArray(Object[] data, Version version) throws APIException {
		return fromArrayV1(data);
	}

	// ================================================================
	// Private classes - BOMSection

	public static class BOMSection extends UUIDKeyedDBObject<BOMSection> {

		// ================================================================
		// Constants

		@Override
		public String getTypeKey() {
			return "BOMSection";
		}

		@Override
		public boolean isLive() {
			return false;
		}

		// ================================================================
		// Fields

		private String parentSectionUuid = null;
		private String sectionName = null;
		/**
		 * Ordered column list; the two maps below are derived from it and rebuilt only through
		 * setColumns.
		 */
		private BOMField[] columns = null;

		/**
		 * Lookup by column uuid, kept in step with columns by populateInternalMaps.
		 */
		private Map<String, BOMField> fieldUuidToField = new HashMap<String, BOMField>();
		/**
		 * Position of each column uuid within columns; columns [A, B, C] map B to 1.
		 */
		private Map<String, Integer> fieldUuidToIndex = new HashMap<String, Integer>();

		// ================================================================
		// Getters

		public String getParentSectionUuid() {
			return parentSectionUuid;
		}

		public String getSectionName() {
			return sectionName;
		}

		public BOMField[] getColumns() {
			// Returns the array itself; replacing its elements in place does not refresh the
			// lookup maps, so change columns through setColumns.
			return columns;
		}

		public BOMField getColumn(String columnUuid) {
			return fieldUuidToField != null ? fieldUuidToField.get(columnUuid) : null;
		}

		public Integer getColumnIndex(String columnUuid) {
			// Returns null for an unknown uuid, so callers must check before unboxing to int.
			return fieldUuidToIndex != null ? fieldUuidToIndex.get(columnUuid) : null;
		}

		public int getColumnCount() {
			// Zero both when columns is null and when it is empty.
			return columns != null ? columns.length : 0;
		}

		public String getLastColumnUuid() {
			// With three columns this is columns[2]'s uuid; null when there are no columns.
			return (columns != null && columns.length > 0) ? columns[columns.length - 1].getUuid() : null;
		}

		// ================================================================
		// Setters

		public void setParentSectionUuid(String newParentSectionUuid) {
			parentSectionUuid = newParentSectionUuid;
		}

		public void setSectionName(String sectionName) {
			this.sectionName = sectionName;
		}

		public void setColumns(BOMField[] newColumns) {
			columns = newColumns;

			// Rebuilds both maps from scratch, so uuids from the previous columns drop out.
			populateInternalMaps();
		}

		// ================================================================
		// General

		public String toString() {
			StringBuilder sb = new StringBuilder();

			// Null columns print as an empty string rather than as null.
			sb.append("BOMSection[")
				.append("uuid=" + getUuid() + ", ")
				.append("sectionName=" + getSectionName() + ", ")
				.append("columns=" + (columns != null ? Arrays.asList(getColumns()) : "") + ", ")
				.append("parentSectionUuid=" + getParentSectionUuid() + "]");

			return sb.toString();
		}

		// ================================================================
		// Protected methods - API

		// V1
		private Object[] toArrayV1() {
			Object[][] columnArrays = null;
			// Empty and null columns both serialize as null.
			if ( columns != null && columns.length > 0 ) {
				columnArrays = new Object[columns.length][];
				for (int i = 0; i < columns.length; i++ )
					columnArrays[i] = columns[i].toArray();
			}

			// Layout: 0 uuid, 1 section name, 2 parent section uuid, 3 field arrays.
			return new Object[] { getUuid(), getSectionName(), getParentSectionUuid(), columnArrays };
		}

		// V1
		private BOMSection fromArrayV1(Object[] data) throws APIException {
			checkArray(4, data);

			setUuid(TextUtils.toString(data[0], getUuid()));
			setSectionName(TextUtils.toString(data[1], getSectionName()));
			setParentSectionUuid(TextUtils.toString(data[2], getParentSectionUuid()));

			// Slot 3 and each entry are cast directly, so a value of another type raises
			// ClassCastException instead of an APIException.
			Object[] columnArrays = (Object[])data[3];
			// With null or empty columns setColumns is not called, so any existing columns and
			// maps are kept.
			if ( columnArrays != null && columnArrays.length > 0 ) {
				List<BOMField> fieldList = new ArrayList<BOMField>();
				for ( Object columnArray: columnArrays )
					fieldList.add(new BOMField().fromArray((Object[])columnArray));
				// Going through setColumns keeps the lookup maps consistent with the new array.
				setColumns(fieldList.toArray(new BOMField[fieldList.size()]));
			}

			return this;
		}

		/** Always returns toArrayV1() - there are no other versions! */
		public Object[] toArray() {
			return toArrayV1();
		}

		/** Always returns toArrayV1() - there are no other versions! */
		public Object[] toArray(Version version) throws APIException {
			return toArrayV1();
		}

		/** Always returns fromArrayV1() - there are no other versions! */
		public BOMSection fromArray(Object[] data) throws APIException {
			return fromArrayV1(data);
		}

		/** Always returns fromArrayV1() - there are no other versions! */
		public BOMSection fromArray(Object[] data, Version version) throws APIException {
			return fromArrayV1(data);
		}

		// ================================================================
		// Private methods

		private void populateInternalMaps() {
			fieldUuidToField = new HashMap<String, BOMField>();
			fieldUuidToIndex = new HashMap<String, Integer>();

			if ( columns != null && columns.length > 0 ) {
				for (int i = 0; i < columns.length; i++) {
					String fieldUuid = columns[i].getUuid();
					fieldUuidToField.put(fieldUuid, columns[i]);
					// A repeated uuid keeps only the last field and last index; [A, B, A] maps A
					// to 2.
					fieldUuidToIndex.put(fieldUuid, i);
				}
			}
		}
	}

	// ================================================================
	// Private classes - BOMField

	public static class BOMField extends UUIDKeyedDBObject<BOMField> {

		// ================================================================
		// Constants

		@Override
		public String getTypeKey() {
			return "BOMField";
		}

		@Override
		public boolean isLive() {
			return false;
		}

		// ================================================================
		// Fields

		private String columnName = null;

		// ================================================================
		// Constructor

		public BOMField(String newUuid, String newColumnName) {
			setUuid(newUuid);
			columnName = newColumnName;
		}

		/**
		 * Used by BOMSection's reader, which then fills the field through fromArray.
		 */
		public BOMField() {
		}

		// ================================================================
		// Getters

		public String getColumnName() {
			return columnName;
		}

		// ================================================================
		// Setters

		public void setColumnName(String newColumnName) {
			columnName = newColumnName;
		}

		// ================================================================
		// Protected methods - API

		// V1
		private Object[] toArrayV1() {
			// Layout: 0 uuid, 1 column name.
			return new Object[] { getUuid(), getColumnName() };
		}

		// V1
		private BOMField fromArrayV1(Object[] data) throws APIException {
			checkArray(2, data);

			setUuid(TextUtils.toString(data[0], getUuid()));
			setColumnName(TextUtils.toString(data[1], getColumnName()));

			return this;
		}

		/** Always returns toArrayV1() - there are no other versions! */
		public Object[] toArray() {
			return toArrayV1();
		}

		/** Always returns toArrayV1() - there are no other versions! */
		public Object[] toArray(Version version) throws APIException {
			return toArrayV1();
		}

		/** Always returns fromArrayV1() - there are no other versions! */
		public BOMField fromArray(Object[] data) throws APIException {
			return fromArrayV1(data);
		}

		/** Always returns fromArrayV1() - there are no other versions! */
		public BOMField fromArray(Object[] data, Version version) throws APIException {
			return fromArrayV1(data);
		}

		// ================================================================
		// Public methods - General

		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append("BOMField[")
				.append("uuid=" + getUuid() + ", ")
				.append("columnName=" + getColumnName() + "]");

			return sb.toString();
		}
	}

	// ================================================================
	// Private classes - BOMRowData

	public static class BOMRowData {

		// ================================================================
		// Fields

		private String sectionUuid = null;
		/**
		 * Values are held by reference as given; neither the constructor nor setValues copies the
		 * array.
		 */
		private String[] values = null;

		// ================================================================
		// Constructor

		public BOMRowData(String newSectionUuid, String[] newValues) {
			// Not a DB object and has no array form of its own; the category writes and reads its
			// two fields inline.
			sectionUuid = newSectionUuid;
			values = newValues;
		}

		// ================================================================
		// Getters

		public String getSectionUuid() {
			return sectionUuid;
		}

		public String[] getValues() {
			return values;
		}

		// ================================================================
		// Setters

		public void setSectionUuid(String sectionUuid) {
			this.sectionUuid = sectionUuid;
		}

		public void setValues(String[] values) {
			this.values = values;
		}
	}
}
