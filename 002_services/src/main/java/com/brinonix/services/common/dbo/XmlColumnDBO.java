/*
 * Describes one report column taken from an XML data set by an XPath expression, with its own
 * uuid, the uuid of its data set, a name, and a data type held by ReportColumnDBO. It converts to
 * and from a five-slot array. Two columns count as equal when either their uuids or their names
 * match, so hashCode stays constant to remain consistent with that.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class XmlColumnDBO extends ReportColumnDBO{
   
   public static final String TYPE_KEY = "XmlColumn";
   
   private String uuid;
   private String dataSetUuid;
   private String xpath;
   private String name;
   private boolean isAggrigate = false;

    /**
     * Builds and returns a new column rather than filling this one. Slot 4 goes through
     * DataType.fromObject into the inherited type field, and isAggrigate is always reset to false.
     */
    public XmlColumnDBO fromArray(Object[] att) throws APIException {
        checkArray(5, att);
        XmlColumnDBO col = new XmlColumnDBO();
        col.setUuid(TextUtils.toString(att[0],null));
        col.setDataSetUuid(TextUtils.toString(att[1], null));
        col.setName(TextUtils.toString(att[2], null));
        col.setXpath(TextUtils.toString(att[3], null));
        col.type = DataType.fromObject(att[4]);
        col.isAggrigate = false;
        return col;
    }

    public String getTypeKey() {
        return TYPE_KEY;
    }

    public boolean isLive() {
        return true;
    }

    /**
     * Uses the same slot order as fromArray; isAggrigate is not written.
     */
    public Object[] toArray() {
        return new Object[] {
                this.getUuid(),        //0
                this.getDataSetUuid(), //1
                this.getName(),        //2
                this.getXpath(),       //3
                this.getDataType(),    //4
                
        };
    }
   
   
    /**
     * Starts with the name, or the text null when it is unset. The fields are labelled id,
     * displayName and tableId rather than with their getter names.
     */
    public String toString() {
        return new StringBuilder(String.valueOf(getName()))
        .append('[')
        .append("id="+uuid+", ")
        .append("displayName="+name+", ")
        .append("tableId="+dataSetUuid+", ")
        .append("xpath="+xpath+", ")
        .append("isAggrigate="+isAggrigate+']')
        .toString();
    }
    
    /**
     * Returns true on a matching non-null uuid or, failing that, a matching non-null name. For
     * example, columns with uuids "a" and "b" but the same name are equal.
     */
    public boolean equals(Object oth) {
        if (oth instanceof XmlColumnDBO) {
            XmlColumnDBO abo = (XmlColumnDBO)oth;
            if ((getUuid()!=null && getUuid().equals(abo.getUuid())) || (getName()!=null && getName().equals(abo.getName())))
                return true;
        }        
        return false;
    }

    /**
     * Equality may rest on the uuid or on the name alone, so every column hashes to the same value.
     */
    public int hashCode() {
        return TYPE_KEY.hashCode();
    }
   
    public String getName() {
        return name;
    }
    
    public String getUuid() {
        return uuid;
    }
    
    public String getDataSetUuid() {
        return dataSetUuid;
    }
    
    public String getXpath() {
        return xpath;
    }


    public boolean isAggrigate() {
        return isAggrigate;
    }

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

    

}
