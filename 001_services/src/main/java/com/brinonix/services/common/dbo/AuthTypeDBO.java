/*
 * Holds an authentication type record with a name, description, implementing extension and default
 * flag, keyed by the UUID from its base class and live once that UUID is non-empty. Serialization
 * writes a fixed five-element array that starts with the UUID, and fromArrayV1 reads the same
 * positions back whichever Version is given.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * An authentication type record: name, description, implementing
 * extension and whether it is the default.
 */
public final class AuthTypeDBO extends UUIDKeyedDBObject<AuthTypeDBO> {

    public static final String TYPE_KEY = "AuthType";

    public String getTypeKey() {
        return TYPE_KEY;
    }

    @Override
   public boolean isLive() {
        return !TextUtils.isEmpty(getUuid());
    }

    /**
     * These fields start as null or false until set directly or read from an array.
     */
    private String  name;
    private boolean isDefault;
    private String  description;
    private String  extension;

    public String getDescription() {
        return description;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String newDescription) {
        description = newDescription;
    }

    public void setExtension(String newExtension) {
        extension = newExtension;
    }

    public void setDefault(boolean newIsDefault) {
        isDefault = newIsDefault;
    }

    public void setName(String newName) {
        name = newName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("AuthType[");
        builder.append("uuid=" + getUuid())
               .append(", name=" + getName())
               .append(", isDefault=" + isDefault())
               .append(", description=" + getDescription())
               .append(", extension=" + getExtension())
               .append(']');
        return builder.toString();
    }

    // ------------------------------------------------------ Serialization v1

    private Object[] toArrayV1() {
        // Positions are UUID, description, extension, default, name, which is not the order
        // toString uses. fromArrayV1 reads these indexes, so both must change together.
        return new Object[] { getUuid(),
                              getDescription(),
                              getExtension(),
                              isDefault(),
                              getName() };
    }

    private AuthTypeDBO fromArrayV1(Object[] data) throws APIException {
        // The count of five matches the entries toArrayV1 writes.
        checkArray(5, data);
        // The UUID is restored first from element 0 through the base class setter, with the
        // current UUID passed to the converter alongside the raw element.
        setUuid(TextUtils.toString(data[0], getUuid()));
        setDescription(TextUtils.toString(data[1], getDescription()));
        setExtension(TextUtils.toString(data[2], getExtension()));
        setDefault(TextUtils.toBoolean(data[3], isDefault()));
        setName(TextUtils.toString(data[4], getName()));
        return this;
    }

    // ------------------------------------------------------ Serialization

    // For writing, always output the latest version
    public Object[] toArray() {
        return toArrayV1();
    }

    /**
     * The Version is ignored, so every version is written in the v1 layout.
     */
    public Object[] toArray(Version v) throws APIException {
        return toArrayV1();
    }

    public AuthTypeDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    /**
     * Reads every array as v1 whatever Version is given.
     */
    public AuthTypeDBO fromArray(Object[] data, Version v) throws APIException {
        return fromArrayV1(data);
    }
}
