package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public final class XmlDataSetDBO extends DBObject<XmlDataSetDBO> implements Serializable {

  private static final long serialVersionUID = 1L;

  /** Type key for object cache. */
  public static final String TYPE_KEY = "XmlDataSet";

  private String uuid;

  private String userUuid;
  
  private XmlDataSourceDBO dataSource;
  private String xpath;

  private String location;

  private String name;

  private List<ReportColumnDBO<?>> columns;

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

  public XmlDataSourceDBO getDataSource() {
    return dataSource;
  }

  public String getLocation() {
    return location;
  }

  public String getName() {
    return name;
  }

  public String getXpath() {
    return xpath;
  }

  public String getUserUuid() {
    return userUuid;
  }

  public String getUuid() {
    return uuid;
  }

  public List<ReportColumnDBO<?>> getColumns() {
    return columns;
  }

  public void setDataSource(XmlDataSourceDBO dataSource) {
    this.dataSource = dataSource;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setXpath(String xpath) {
    this.xpath = xpath;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setUserUuid(String userUuid) {
    this.userUuid = userUuid;
  }

  public void setColumns(List<ReportColumnDBO<?>> columns) {
    this.columns = columns;
  }

  /**
   * Serializes this object to a 6-element <code>Object[]</code>.
   *
   * @return The serialized form of this object (the <code>Object[]</code>)
   */
  private Object[] toArrayV1() {
    // Only the data source UUID is written, so getDataSource must be non-null before serializing;
    // columns are not serialized.
    return new Object[] {
        getUuid(),
        getDataSource().getUuid(),
        getUserUuid(),
        getName(),
        getLocation(),
        getXpath()
    };
  }

  /**
   * Deserializes the provided 6-element <code>Object[]</code> into a new data set object.
   *
   * @param data  The serialized form of this object (the <code>Object[]</code>)
   * @return a new data set object holding the deserialized values
   * @throws APIException if data is <code>null</code> or has an unexpected number of elements
   */
  private XmlDataSetDBO fromArrayV1(Object[] data) throws APIException {
    checkArray(6, data);
    // Builds a new data set rather than filling this one, so callers must use the returned object.
    XmlDataSetDBO table = new XmlDataSetDBO();
    table.setUuid(TextUtils.toString(data[0], null));
    String dataSourceUuid = TextUtils.toString(data[1], null);
    table.setUserUuid(TextUtils.toString(data[2], null));
    table.setName(TextUtils.toString(data[3], null));
    table.setLocation(TextUtils.toString(data[4], null));
    table.setXpath(TextUtils.toString(data[5], null));
    // only the data source uuid is serialized
    XmlDataSourceDBO ds = new XmlDataSourceDBO();
    ds.setUuid(dataSourceUuid);
    table.setDataSource(ds);
    return table;
  }

  /** {@inheritDoc} */
  @Override
  public Object[] toArray() {
    return toArrayV1();
  }

  /** {@inheritDoc} */
  @Override
  public Object[] toArray(Version version) throws APIException {
    return toArrayV1();
  }

  /** {@inheritDoc} */
  @Override
  public XmlDataSetDBO fromArray(Object[] data) throws APIException {
    return fromArrayV1(data);
  }

  /** {@inheritDoc} */
  @Override
  public XmlDataSetDBO fromArray(Object[] data, Version version) throws APIException {
    return fromArrayV1(data);
  }
  
}
