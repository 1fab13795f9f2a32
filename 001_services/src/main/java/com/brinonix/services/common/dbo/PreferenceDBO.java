/*
 * Holds one named preference value tied to a user UUID and keyed by its own UUID. It counts as
 * live once that UUID is non-empty. Static checks reject an empty UUID or name with an
 * invalid-field error tagged with the type key. The record converts to and from a four-slot Object
 * array, and every version overload uses the same layout.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class PreferenceDBO extends UUIDKeyedDBObject<PreferenceDBO> {

    public static final String TYPE_KEY = "Preference";

    @Override public String getTypeKey() { return TYPE_KEY; }

	@Override public boolean isLive() { return !TextUtils.isEmpty( getUuid() ); }

    /**
     * Name and value start as empty strings while userUuid starts null, so toString shows "null"
     * for the user of an unfilled record.
     */
    private String name    = "";
    private String userUuid= null;
    private String value   = "";

    public String getName()     { return name;     }
    public String getUserUuid() { return userUuid; }
    public String getValue()    { return value;    }

    public void setName(    String _name)     { name     = _name;     }
    public void setUserUuid(String _userUuid) { userUuid = _userUuid; }
    public void setValue(   String _value)    { value    = _value;    }

    /**
     * Both checks throw APIException.invalid with TYPE_KEY and the field label: "UUID" here,
     * "Name" in sanityCheckName.
     */
    static public void sanityCheckUuid(String uuid) throws APIException {
        if (TextUtils.isEmpty(uuid))
            throw APIException.invalid(TYPE_KEY, "UUID");
    }

    public static void sanityCheckName(String paramName) throws APIException {
        if (TextUtils.isEmpty(paramName))
            throw APIException.invalid(TYPE_KEY, "Name");
    }

    @Override
    public String toString() {
        return new StringBuilder(128)
        .append( TYPE_KEY     ).append( "[uuid=" ).append( this.getUuid() )
        .append( ",name="     ).append( this.getName() )
        .append( ",userUuid=" ).append( this.getUserUuid() )
        .append( ",value="    ).append( this.getValue() )
        .append( ']' ).toString();
    }

    private Object[] toArrayV1() {
        return new Object[] {
          this.getUuid()
        , this.getName()
        , this.getUserUuid()
        , this.getValue()
        };
    }

    /**
     * The count 4 matches toArrayV1's slots (uuid, name, user, value), read back in the same order
     * with the current values passed as fallbacks.
     */
    private PreferenceDBO fromArrayV1(Object[] obj) throws APIException {
        checkArray( 4, obj );
        setUuid(    TextUtils.toString(obj[0],this.getUuid()));
        setName(    TextUtils.toString(obj[1],this.getName()));
        setUserUuid(TextUtils.toString(obj[2],this.getUserUuid()));
        setValue(   TextUtils.toString(obj[3],this.getValue()));
        return this;
    }

    @Override public Object[]  toArray()                                       { return toArrayV1(); }
    /**
     * The version argument is ignored; every overload uses the V1 layout.
     */
    @Override public Object[]  toArray( Version surrogate )    throws APIException { return toArrayV1(); }
    @Override public PreferenceDBO fromArray( Object[] obj )                   throws APIException { return fromArrayV1(obj); }
    @Override public PreferenceDBO fromArray( Object[] obj, Version surrogate) throws APIException { return fromArrayV1(obj); }
}
