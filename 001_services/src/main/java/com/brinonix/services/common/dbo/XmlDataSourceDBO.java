package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.DBObject;
import com.brinonix.services.common.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * DBO representing an XML data source.
 *
 */
public final class XmlDataSourceDBO extends DBObject<XmlDataSourceDBO> implements Serializable {

  private static final long serialVersionUID = 1L;

  /** Type key for object cache. */
  public static final String TYPE_KEY = "XmlDatasource";

  private String uuid;

  private String userUuid;

  private String fileStoreUuid;
  
  private String location;

  private String name;

  private List<XmlDataSetDBO> dataSets;

  /** {@inheritDoc} */
  @Override
  public String getTypeKey() {
    return TYPE_KEY;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isLive() {
    // Always reports not live, unlike the data set and column types, which always report live.
    return false;
  }

  public String getUuid() {
    return uuid;
  }

  public String getLocation() {
    return location;
  }

  public String getName() {
    return name;
  }

  public String getUserUuid() {
    return userUuid;
  }

  public String getFileStoreUuid() {
    return fileStoreUuid;
  }

  public List<XmlDataSetDBO> getDataSets() {
    return dataSets;
  }

  public void setUuid(String dataSourceId) {
    this.uuid = dataSourceId;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setUserUuid(String userId) {
    this.userUuid = userId;
  }

  public void setFileStoreUuid(String fileStoreUuid) {
    this.fileStoreUuid = fileStoreUuid;
  }

  public void setDataSets(List<XmlDataSetDBO> dataSets) {
    this.dataSets = dataSets;
  }

  /**
   * Serializes this object to a 5-element <code>Object[]</code>.
   *
   * @return The serialized form of this object (the <code>Object[]</code>)
   */
  private Object[] toArrayV1() {
    // Five elements in a fixed order that fromArrayV1 reads by the same index; the dataSets list
    // is not serialized.
    return new Object[] {
        getUuid(),
        getUserUuid(),
        getFileStoreUuid(),
        getLocation(),
        getName()
    };
  }

  /**
   * Deserializes the provided 5-element <code>Object[]</code> into this data source object.
   *
   * @param data  The serialized form of this object (the <code>Object[]</code>)
   * @return this object, after values have been deserialized
   * @throws APIException if data is <code>null</code> or has an unexpected number of elements
   */
  private XmlDataSourceDBO fromArrayV1(Object[] data) throws APIException {
    checkArray(5, data);
    // Unlike the other readers, missing or unconvertible elements clear the field to null instead
    // of keeping its current value.
    setUuid(TextUtils.toString(data[0], null));
    setUserUuid(TextUtils.toString(data[1], null));
    setFileStoreUuid(TextUtils.toString(data[2], null));
    setLocation(TextUtils.toString(data[3], null));
    setName(TextUtils.toString(data[4], null));
    return this;
  }

  /** {@inheritDoc} */
  @Override
  public Object[] toArray() {
    return toArrayV1();
  }

  /** {@inheritDoc} */
  @Override
  public Object[] toArray(Version version) throws APIException {
    // There is only one layout, so the version argument has no effect.
    return toArrayV1();
  }
  
  /** {@inheritDoc} */
  @Override
  public XmlDataSourceDBO fromArray(Object[] data) throws APIException {
    return fromArrayV1(data);
  }

  /** {@inheritDoc} */
  @Override
  public XmlDataSourceDBO fromArray(Object[] data, Version version) throws APIException {
    return fromArrayV1(data);
  }

}
