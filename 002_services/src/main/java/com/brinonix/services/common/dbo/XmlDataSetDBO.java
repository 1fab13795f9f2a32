/*
 * Describes a named XML data set owned by a user, located by a location string and an XPath, and
 * linked to one XmlDataSourceDBO and a list of report columns. It maps to a six-slot array in
 * which the data source appears only as its uuid, and the columns do not appear at all.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

import java.util.List;

public class XmlDataSetDBO extends DBObject {
    
    public static final String TYPE_KEY = "XmlDataSet";

    private String uuid;
    private String userUuid;
    private XmlDataSourceDBO dataSource;
    private String xpath;
    private String location;
    private String name;
    /**
     * Not part of the array form; set only through setColumns.
     */
    private List<ReportColumnDBO> columns;


    /**
     * Returns a new data set and leaves this one untouched. Slot 1 holds only the source's uuid,
     * so the attached data source is a fresh XmlDataSourceDBO with just that uuid set and its
     * other fields null.
     */
    public XmlDataSetDBO fromArray(Object[] data) throws APIException{
        checkArray(6, data);
        XmlDataSetDBO table = new XmlDataSetDBO();
        table.setUuid(TextUtils.toString(data[0], null));
        String dataSourceUuid = TextUtils.toString(data[1], null);
        table.setUserUuid(TextUtils.toString(data[2], null));
        table.setName(TextUtils.toString(data[3], null));
        table.setLocation(TextUtils.toString(data[4], null));
        table.setXpath(TextUtils.toString(data[5], null));
        XmlDataSourceDBO ds = new XmlDataSourceDBO();
        ds.setUuid(dataSourceUuid);
        table.setDataSource(ds);
        return table;
    }

    public String getTypeKey() {
        return TYPE_KEY;
    }

    public boolean isLive() {
        return true;
    }

    /**
     * A data source must be set before this is called, since slot 1 reads its uuid. Slots run
     * uuid, source uuid, user uuid, name, location, xpath, matching fromArray.
     */
    public Object[] toArray() {
        return new Object[] {
                this.getUuid(),
                this.getDataSource().getUuid(),
                this.getUserUuid(),
                this.getName(),
                this.getLocation(),
                this.getXpath()
                };
    }

    public XmlDataSourceDBO getDataSource() {
        return dataSource;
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

    public List<ReportColumnDBO> getColumns() {
        return columns;
    }


    public void setDataSource(XmlDataSourceDBO dataSource) {
        this.dataSource = dataSource;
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

    public void setColumns(List<ReportColumnDBO> columns) {
        this.columns = columns;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }


}
