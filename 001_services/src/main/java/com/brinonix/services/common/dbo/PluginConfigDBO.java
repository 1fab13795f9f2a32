/*
 * Stores a single named configuration value belonging to a group identified by groupUuid, under
 * its own UUID key. It counts as live once that UUID is non-empty. The record round-trips through
 * a four-slot Object array, and every version overload uses that one layout.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class PluginConfigDBO extends UUIDKeyedDBObject<PluginConfigDBO> {
    public static final String TYPE_KEY = "PluginConfig";

    @Override public String getTypeKey() { return TYPE_KEY; }

    @Override public boolean isLive() { return !TextUtils.isEmpty(this.getUuid()); }

    private String groupUuid = null;
    private String name = null;
    private String value = null;

    public String getGroupUuid() { return this.groupUuid; }
    public String getName()      { return this.name;      }
    public String getValue()     { return this.value;     }

    public void setGroupUuid( String newGroupUuid) { this.groupUuid = newGroupUuid; }
    public void setName( String newName)           { this.name = newName;           }
    public void setValue(String newValue)        { this.value = newValue;         }

    @Override public String toString() {
        return new StringBuilder(128)
        .append( TYPE_KEY     ).append("[uuid="     ).append(this.getUuid())
        .append( ",groupUuid=").append(this.getGroupUuid())
        .append( ",name="     ).append(this.getName())
        .append( ",value="    ).append(this.getValue())
        .toString();
    }

    /**
     * The slot order must match fromArrayV1: uuid, group, name, value.
     */
    private Object[] toArrayV1() {
        return new Object[] {
          this.getUuid()
        , this.getGroupUuid()
        , this.getName()
        , this.getValue()
        };
    }

    private PluginConfigDBO fromArrayV1(Object[] obj) throws APIException {
        // The count 4 matches toArrayV1, and each slot is converted with the current field value
        // passed as the fallback.
        checkArray(4, obj);
        this.setUuid(     TextUtils.toString(obj[0], this.getUuid()));
        this.setGroupUuid(TextUtils.toString(obj[1], this.getGroupUuid()));
        this.setName(     TextUtils.toString(obj[2], this.getName()));
        this.setValue(    TextUtils.toString(obj[3], this.getValue()));
        return this;
    }

    @Override public Object[] toArray() { return toArrayV1(); }
    /**
     * The version argument is ignored here and in the fromArray overload below.
     */
    @Override public Object[] toArray(Version surrogate) throws APIException { return toArrayV1(); }

    @Override public PluginConfigDBO fromArray(Object[] obj) throws APIException { return this.fromArrayV1(obj); }
    @Override public PluginConfigDBO fromArray(Object[] obj, Version surrogate) throws APIException { return this.fromArrayV1(obj); }
}
