package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.api.ProtocolException;
import com.brinonix.services.common.dbo.BOMCategoryDataDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Immutable wrapper for {@link BOMCategoryDataDBO}
 */
public final class BOMCategoryData {
	private BOMCategoryDataDBO dbo = new BOMCategoryDataDBO();
	
	/**
	 * Load a list of {@link BOMCategoryData} objects for a {@link Build}
	 * @param conn 				An APIClientConenction instance
	 * @param buildUuid 		The {@link Build} UUID
	 * @return {@link List} of {@link BOMCategoryData} objects
	 * @throws IOException
	 * @throws ServiceException
	 */
	public static List<BOMCategoryData> findByBuildUuid(APIClientConnection conn, String buildUuid) throws IOException, ServiceException {
		// With no connection nothing is sent and the caller gets null, the same value readList
		// returns for an empty result, so null means either case.
		if(conn != null) { 
			conn.request(APIConstants.COMMAND_BOM_CATEGORY_FIND_BUILD); 
			conn.writeEntry("build.uuid", buildUuid);
			// The request code and the "build.uuid" entry must be written before call() sends
			// them. readList then parses the reply.
			return readList(conn, conn.call());
		}
		return null;
	}
	
	/**
	 * Wrapping constructor for internal use 
	 * @param dbo 	a {@link BOMCategoryDataDBO} instance
	 */
	private BOMCategoryData(BOMCategoryDataDBO dbo) {
		// Goes through wrap so that a null DBO becomes an empty one and the getters never
		// dereference null.
		wrap(dbo);
	}
	
	/** @return this {@link BOMCategoryData} object's UUID */
	public String getUuid() { return dbo.getUuid(); }
	
	/** @return this {@link BOMCategoryData} object's {@link Build} UUID */
	public String getBuildUuid() { return dbo.getBuildUuid(); }
	
	/** @return this {@link BOMCategoryData} object's category name */
	public String getCategoryName() { return dbo.getCategoryName(); }
	
	/** @return {@link List} of {@link BOMRowData} objects associated with this object */
	public List<BOMRowData> getRowData() { return BOMRowData.wrapList(dbo.getRowData()); }
	
	/** @return {@link Set} of {@link BOMSection} objects */
	public Set<BOMSection> getSections() { return BOMSection.wrapCollection(dbo.getSections()); }
	
	/** @return {@link BOMSection} object */
	public BOMSection getSection(String uuid) {
		// Stays null when the DBO has no section for this UUID, so callers must check for null. A
		// wrapper with an empty section is never returned here.
		BOMSection section = null;
		BOMCategoryDataDBO.BOMSection sectionDBO = dbo.getSection(uuid);
		if(sectionDBO != null) section = new BOMSection(sectionDBO);
		return section;
	}
	
	/**
	 * Returns this so it can be chained. A null argument is replaced by an empty DBO, which keeps
	 * the field non-null for every getter.
	 */
	private BOMCategoryData wrap(BOMCategoryDataDBO dbo) { 
		this.dbo = dbo != null ? dbo : new BOMCategoryDataDBO(); 
		return this;
	}
	
	/**
	 * The connection parameter is not used here; it keeps the signature in line with the other
	 * readers.
	 */
	private static List<BOMCategoryData> readList(APIClientConnection conn, APIRequest res) throws APIException, ProtocolException {
		ArrayList<BOMCategoryData> data = null;
		Object[] allDataArrays = res.getArray("bomcategorydata.LIST");
		// A missing or empty "bomcategorydata.LIST" falls through to return null, never an empty
		// list.
		if(allDataArrays != null && allDataArrays.length > 0) {
			data = new ArrayList<BOMCategoryData>();
			for(Object thisData : allDataArrays) {
				// Every list element must itself be an Object[] row. Any other element fails the
				// whole read instead of being skipped.
				if(!(thisData instanceof Object[])) throw ProtocolException.corrupted();
				data.add(new BOMCategoryData(new BOMCategoryDataDBO().fromArray((Object[]) thisData)));
			}
		}
		// The list is only built when at least one row exists, so this turns "nothing found" into
		// null.
		return (data != null && data.size() > 0) ? data : null;
	}
	
	/**
	 * Client-facing container for fields associated with a {@link BOMCategoryData} object
	 */
	public static class BOMSection {
		/**
		 * Starts with an empty DBO so getters work even before wrap runs.
		 */
		private BOMCategoryDataDBO.BOMSection dbo = new BOMCategoryDataDBO.BOMSection();

		public String getUuid() { return dbo.getUuid(); }
		
		public String getParentSectionUuid() { return dbo.getParentSectionUuid(); }
		
		public String getSectionName() { return dbo.getSectionName(); }

		/**
		 * Returns a new array on every call. With no columns it returns a zero-length array, not
		 * null.
		 */
		public BOMColumn[] getColumns() { return BOMColumn.wrapArray(dbo.getColumns()); }
		
		/**
		 * Wrapping constructor for internal use
		 * @param dbo a {@link BOMCategoryDataDBO.BOMSection} instance
		 */
		protected BOMSection(BOMCategoryDataDBO.BOMSection dbo) { 
			this.wrap(dbo); 
		}
		
		private BOMSection wrap(BOMCategoryDataDBO.BOMSection dbo) { 
			this.dbo = dbo != null ? dbo : new BOMCategoryDataDBO.BOMSection(); 
			return this;
		}
		
		/**
		 * Always returns a set, empty when the input is null or empty. Null entries become
		 * wrappers around empty sections.
		 */
		private static Set<BOMSection> wrapCollection(Collection<BOMCategoryDataDBO.BOMSection> sectionDBOs) {
			Set<BOMSection> sectionSet = new HashSet<BOMSection>();
			if(sectionDBOs != null && sectionDBOs.size() > 0) {
				BOMSection convertedSection;
				for(BOMCategoryDataDBO.BOMSection sectionDBO : sectionDBOs) {
					convertedSection = new BOMSection(sectionDBO);
					sectionSet.add(convertedSection);
				}
			}
			return sectionSet;
		}
	}
	
	/**
	 * Client-facing container for fields associated with a {@link BOMSection} object
	 */
	public static class BOMColumn {
		private BOMCategoryDataDBO.BOMField dbo = new BOMCategoryDataDBO.BOMField();
		
		public String getUuid() { return dbo.getUuid(); }
		
		public String getColumnName() { return dbo.getColumnName(); }
		
		/**
		 * Set the {@link BOMField} that this instance will wrap
		 * @param dbo a {@link BOMField} instance
		 * @return {@link BOMColumn} wrapping the specified {@link BOMField} object
		 */
		private BOMColumn wrap(BOMCategoryDataDBO.BOMField dbo) {
			// A null field becomes an empty field, so the array built by wrapArray has no null
			// slots.
			this.dbo = dbo != null ? dbo : new BOMCategoryDataDBO.BOMField(); 
			return this;
		}

		protected static BOMColumn[] wrapArray(BOMCategoryDataDBO.BOMField[] fields) {
			List<BOMColumn> columns = new ArrayList<BOMCategoryData.BOMColumn>();
			if(fields != null && fields.length > 0) {
				for(com.brinonix.services.common.dbo.BOMCategoryDataDBO.BOMField field : fields) {
					columns.add(new BOMColumn().wrap(field));
				}
			}
			
			// Sizing the target array to the list avoids a second allocation inside toArray.
			return columns.toArray(new BOMColumn[columns.size()]);
		}
	}

	/**
	 * Client-facing container for fields associated with a {@link BOMSection} object's row data
	 */
	public static class BOMRowData {
		/**
		 * Both constructor arguments are null, so this placeholder row has no section UUID and no
		 * values.
		 */
		private BOMCategoryDataDBO.BOMRowData dbo = new BOMCategoryDataDBO.BOMRowData(null, null);

		/**
		 * Wrapping constructor for internal use
		 * @param dbo a {@link BOMRowData} instance
		 */
		protected BOMRowData(BOMCategoryDataDBO.BOMRowData dbo) { wrap(dbo); }
		
		public String getSectionUuid() { return dbo.getSectionUuid(); }
		
		/**
		 * Returns the array the DBO gives back without copying it here.
		 */
		public String[] getColumnValues() { return dbo.getValues(); }
		
		private BOMRowData wrap(BOMCategoryDataDBO.BOMRowData dbo) {
			this.dbo = dbo != null ? dbo : new BOMCategoryDataDBO.BOMRowData(null, null);
			return this;
		}
		
		/**
		 * Keeps the source order. A null or empty input gives an empty list, not null.
		 */
		private static List<BOMRowData> wrapList(List<BOMCategoryDataDBO.BOMRowData> dboRows) {
			List<BOMRowData> rowData = new ArrayList<BOMCategoryData.BOMRowData>();
			if(dboRows != null && dboRows.size() > 0) {
				BOMRowData data;
				for(BOMCategoryDataDBO.BOMRowData bomRowData : dboRows) {
					data = new BOMRowData(bomRowData);
					rowData.add(data);
				}
			}
			return rowData;
		}
	}
}
