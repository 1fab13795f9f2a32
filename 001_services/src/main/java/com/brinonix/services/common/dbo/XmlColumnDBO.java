package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

/**
 * DB Object representing a column in an XML data set.
 *
 */
public final class XmlColumnDBO extends ReportColumnDBO<XmlColumnDBO> {

	private static final long serialVersionUID = 1L;
	
	/** Type key for object cache. */
  public static final String TYPE_KEY = "XmlColumn";

	/**
	 * This class keeps its own uuid and name fields, and equals and hashCode work only from them.
	 */
	private String uuid;
	
	private String dataSetUuid;
	
  private String xpath;

	private String name;

	private boolean isAggregate = false;

  /** {@inheritDoc} */
  @Override
  public String getTypeKey() {
    return TYPE_KEY;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isLive() {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    return new StringBuilder(128)
    .append(TYPE_KEY)
    .append('[')
		.append("uuid=").append(uuid)
		.append(",displayName=").append(name)
    .append(",tableId=").append(dataSetUuid)
    .append(",xpath=").append(xpath)
    .append(",isAggregate=").append(isAggregate)
    .append(']')
    .toString();
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object o) {
    if (o instanceof XmlColumnDBO) {
      XmlColumnDBO dbo = (XmlColumnDBO) o;
      // Two columns are equal when their UUIDs match or, failing that, their names match, so a
      // column without a UUID can still equal one that has it.
      return (getUuid() != null && getUuid().equals(dbo.getUuid())) || (getName() != null && getName().equals(dbo.getName()));
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    // Equality may rest on the UUID or on the name alone, so no single field can feed the hash;
    // every column hashes to the same value.
    return TYPE_KEY.hashCode();
  }

	public String getName() {
		return name;
	}

  /** {@inheritDoc} */
	public String getUuid() {
		return uuid;
	}

	public String getDataSetUuid() {
		return dataSetUuid;
	}

  public String getXpath() {
    return xpath;
  }

  @Override
  public boolean isAggregate() {
    return isAggregate;
  }

	@Override
	public boolean isStatic() {
		return false;
	}

	public void setName(String displayName) {
		this.name = displayName;
	}

	public void setUuid(String id) {
		this.uuid = id;
	}

	public void setDataSetUuid(String tableId) {
		this.dataSetUuid = tableId;
	}

  public void setXpath(String xpath) {
    this.xpath = xpath;
  }

  /**
   * Serializes this object to a 5-element <code>Object[]</code>.
   *
   * @return The serialized form of this object (the <code>Object[]</code>)
   */
  private Object[] toArrayV1() {
    return new Object[] {
    		getUuid(),
    		getDataSetUuid(),
    		getName(),
        getXpath(),
        getDataType()
    };
  }

  /**
   * Deserializes the provided 5-element <code>Object[]</code> into a new column object.
   *
   * @param data  The serialized form of this object (the <code>Object[]</code>)
   * @return a new column object holding the deserialized values
   * @throws APIException if data is <code>null</code> or has an unexpected number of elements
   */
  private XmlColumnDBO fromArrayV1(Object[] data) throws APIException {
    checkArray(5, data);
    // Returns a new column and leaves this one untouched, unlike the user and data source readers
    // that fill in the receiver.
    XmlColumnDBO col = new XmlColumnDBO();
    col.setUuid(TextUtils.toString(data[0], null));
    col.setDataSetUuid(TextUtils.toString(data[1], null));
    col.setName(TextUtils.toString(data[2], null));
    col.setXpath(TextUtils.toString(data[3], null));
    // The data type is written straight into the inherited field; isAggregate is not serialized
    // and always comes back false.
    col.type = ReportColumnDBO.DataType.fromObject(data[4]);
    col.isAggregate = false;
    return col;
  }
  
  /** {@inheritDoc} */
  @Override
  public Object[] toArray() {
    return toArrayV1();
  }

  /** {@inheritDoc} */
  @Override
  public Object[] toArray(Version version) throws APIException {
    // There is only one layout, so the version argument is ignored on both write and read.
    return toArrayV1();
  }

  /** {@inheritDoc} */
  @Override
  public XmlColumnDBO fromArray(Object[] data) throws APIException {
    return fromArrayV1(data);
  }

  /** {@inheritDoc} */
  @Override
  public XmlColumnDBO fromArray(Object[] data, Version version) throws APIException {
    return fromArrayV1(data);
  }
 
}
