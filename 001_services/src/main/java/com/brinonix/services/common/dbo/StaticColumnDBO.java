package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.text.TextUtils;

/**
 * A fixed report column identified by its column key, which falls back to the display name when no
 * key is set.
 */
public final class StaticColumnDBO extends ReportColumnDBO<StaticColumnDBO> {
	private static final long serialVersionUID = 1L;

	public static final String TYPE_KEY = "StaticColumn";

	@Override
	public String getTypeKey() { return TYPE_KEY; }

	/**
	 * A static column is always reported as live, whatever its key.
	 */
	@Override
	public boolean isLive() { return true; }
	
	// Member data
	private ColumnRef column;
	private String displayName;
	private boolean isAggregate = false;
	
	public StaticColumnDBO() {
		super();
	}
	
	// Getters and setters
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return this.displayName;
	}
	
	
	/**
	 * Returns the key of the column, or the display name if the column or
	 * its key is <i>null</i>.
	 */
	@Override
	public String getUuid() {
		// A non-null column key takes priority over the display name.
		return (this.column != null && this.column.getKey() != null) ? this.column.getKey()	: this.displayName;
	}


	/**
	 * Returns <i>true</i> if the column is an aggregate.
	 */
	@Override
	public boolean isAggregate() { return this.isAggregate; }
	
	
	@Override
	public boolean isStatic() { return true; }
	
	
	/**
	 * Set the name of a static column; the name is also used as its uuid.
	 */
	@Override
	public void setName(String displayName) {
		this.displayName = displayName;
		// Setting the name also replaces the column reference with one keyed by that name,
		// discarding any key set earlier.
		this.setUuid(displayName);
	}

	
	/**
	 * Set the uuid of a static column, which is its column key.
	 */
	@Override
	public void setUuid(final String columnKey) {
		// A new ColumnRef is built on each call rather than changing the existing one.
		this.column = new ColumnRef(columnKey);
	}
	
	public void setIsAggregate(final boolean isAg) {
		this.isAggregate = isAg;
	}

	/**
	 * @deprecated Replaced by {@link #setIsAggregate(boolean)}.
	 */
	@Deprecated
	public void setIsAggrigate(final boolean isAg) {
		this.setIsAggregate(isAg);
	}

	/**
	 * @return <i>true</i> if UUID values are equal, or if the 
	 * Name values are equal, otherwise <i>false</i>.
	 **/
	@Override
	public boolean equals(final Object o) {
		
		if (o instanceof StaticColumnDBO) {
			final StaticColumnDBO dbo = (StaticColumnDBO)o;
			// Two columns are equal if their UUIDs match or, failing that, if their display names
			// match.
			return (this.getUuid() != null && this.getUuid().equals(dbo.getUuid())) ? true
				: (this.getName() != null && this.getName().equals(dbo.getName())) ? true
				: false;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// The hash comes from the UUID, then from the name if the UUID is null, and is 0 when both
		// are null.
		String s = this.getUuid();
		if (s == null) {
			s = this.getName();
			if (s == null) return 0;
		}
		return s.hashCode();
	}

	
	@Override
	public String toString() {
		
		return (new StringBuilder(128))
			.append(this.getName())
			.append("[id=").append(this.column.getKey())
			.append(",displayName=").append(this.displayName)
			.append(",type=").append(this.type)
			.append(",isAggregate=").append(this.isAggregate)
			.append(']')
			.toString();
	}

	
	/**
	 * Accessor for DB binding.
	 * @return an array of this object's values.
	 **/
	private Object[] toArrayV1() {
		final Object[] out = {
				this.getUuid(), this.getName(), this.isAggregate(),
				this.getDataType()
			};
		return out;
	}

	/**
	 * Mutator for DB binding.
	 * @param data result row as a DB backing array
	 * @return a new column built from the given data
	 */
	private StaticColumnDBO fromArrayV1(final Object[] data) throws APIException {
		checkArray(4, data);
		// A new column is built and returned, so the receiver is left unchanged.
		final StaticColumnDBO col = new StaticColumnDBO();
		col.setUuid(TextUtils.toString(data[0], null));
		// The name is assigned directly, because setName would replace the stored key.
		col.displayName = TextUtils.toString(data[1], null);
		// The field is assigned directly, which bypasses the setters.
		col.isAggregate = TextUtils.toBoolean(data[2], false);
		col.type = DataType.fromObject(data[3]);
		return col;
	}
	

	@Override
	public Object[] toArray() { return this.toArrayV1(); }

	@Override
	public Object[] toArray(final Version version) throws APIException {
		return this.toArrayV1();
	}

	@Override
	public StaticColumnDBO fromArray(final Object[] data) throws APIException { return this.fromArrayV1(data); }

	@Override
	public StaticColumnDBO fromArray(final Object[] data, final Version version) throws APIException {
		return this.fromArrayV1(data);
	}


}
