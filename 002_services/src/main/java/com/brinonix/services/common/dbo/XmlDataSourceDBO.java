/*
 * Describes an XML data source owned by a user and tied to a file store uuid, a location and a
 * name. It also holds its data sets. It converts to and from a five-slot array, and the data set
 * list is kept only in memory.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

import java.util.List;

public class XmlDataSourceDBO extends DBObject {
    
    public static final String TYPE_KEY = "XmlDatasource";

    private String uuid;
    private String userUuid;
    private String fileStoreUuid;
    private String location;
    private String name;
    /**
     * Filled only by setDataSets; neither toArray nor fromArray touches it.
     */
    private List<XmlDataSetDBO> dataSets;

    /**
     * Unlike the data set and column classes, this fills this object and returns it rather than a
     * new one. The fallback for every slot is null, not the current value.
     */
    public XmlDataSourceDBO fromArray(Object[] data) throws APIException {
        checkArray(5, data);
        setUuid(TextUtils.toString(data[0], null));
        setUserUuid(TextUtils.toString(data[1], null));
        setFileStoreUuid(TextUtils.toString(data[2], null));
        setLocation(TextUtils.toString(data[3], null));
        setName(TextUtils.toString(data[4], null));
        return this;
    }

    public String getTypeKey() {
        return TYPE_KEY;
    }

    public boolean isLive() {
        return false;
    }

    /**
     * Uses the same five-slot order as fromArray: uuid, user uuid, file store uuid, location,
     * name.
     */
    public Object[] toArray() {
        return new Object[] {
            this.getUuid(),
            this.getUserUuid(),
            this.getFileStoreUuid(),
            this.getLocation(),
            this.getName()
    };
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

}
