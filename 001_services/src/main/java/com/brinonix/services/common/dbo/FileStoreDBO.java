package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * Class representing a single file store record
 */
public final class FileStoreDBO extends UUIDKeyedDBObject<FileStoreDBO> {

    public static final String TYPE_KEY = "FileStore";

    public @Override String getTypeKey() {
        return TYPE_KEY;
    }

    public @Override boolean isLive() {
        return !TextUtils.isEmpty(getUuid());
    }

    private String servicesLayerUuid = null;
    private String userUuid          = null;
    /**
     * -1 marks a size that is unknown or not yet set; the int type limits sizes to
     * Integer.MAX_VALUE.
     */
    private int    size              = -1;
    private String originalFileName  = null;

    /**
     * Retrieves the original file name of the file associated with this file
     * store record
     * 
     * @return The original file name of the file
     */
    public String getOriginalFileName() {
        return originalFileName;
    }

    /**
     * Retrieves the services layer identifier for the services layer where the
     * file is stored
     * 
     * @return The services layer identifier for the services layer where the
     *         file is stored
     */
    public String getServicesLayerUuid() {
        return servicesLayerUuid;
    }

    /**
     * Retrieves the size of the file associated with ths file store record
     * 
     * @return The size of the file
     */
    public int getSize() {
        return size;
    }

    /**
     * Retrieves the user Uuid associated with this file
     * 
     * @return The user Uuid associated with this file
     */
    public String getUserUuid() {
        return userUuid;
    }

    /**
     * Sets the original file name of the file associated with this file store
     * record
     * 
     * @param newOriginalFileName
     *            The original file name of the file
     */
    public void setOriginalFileName(String newOriginalFileName) {
        this.originalFileName = newOriginalFileName;
    }

    /**
     * Sets the services layer UUId for the file record
     * 
     * @param newServiceLayerUuid
     *            The services layer UUID for the file record
     */
    public void setServicesLayerUuid(String newServiceLayerUuid) {
        this.servicesLayerUuid = newServiceLayerUuid;
    }

    /**
     * Sets the size of the file
     * 
     * @param newSize
     *            The size of the file
     */
    public void setSize(int newSize) {
        this.size = newSize;
    }

    /**
     * Sets the user UUID associated with this file
     * 
     * @param newUserUuid
     *            The user UUID associated with this file
     */
    public void setUserUuid(String newUserUuid) {
        this.userUuid = newUserUuid;
    }

    /**
     * Describes the fields of this file store record
     */
    public @Override String toString() {
        return new StringBuilder(128)
                        .append(TYPE_KEY)
                        .append('[').append("uuid").append('=').append(getUuid())
                        .append(',').append("servicesLayerUuid").append('=').append(getServicesLayerUuid())
                        .append(',').append("userUuid").append('=').append(getUserUuid())
                        .append(',').append("size").append('=').append(getSize())
                        .append(',').append("originalFileName").append('=').append(getOriginalFileName())
                        .append(']')
                        .toString();
    }

    /**
     * The slot order must match fromArrayV1: uuid, services layer, user, size, file name.
     */
    private Object[] toArrayV1() {
        return new Object[] { getUuid(), getServicesLayerUuid(), getUserUuid(), getSize(), getOriginalFileName() };
    }

    private FileStoreDBO fromArrayV1(Object[] data) throws APIException {
        // Five slots are required; any missing or unconvertible slot keeps the field's current
        // value, so size stays -1 on a fresh object.
        checkArray(5, data);
        setUuid( TextUtils.toString(data[0], getUuid()) );
        setServicesLayerUuid( TextUtils.toString(data[1], getServicesLayerUuid()) );
        setUserUuid( TextUtils.toString(data[2], getUserUuid()) );
        setSize(TextUtils.toInt(data[3], getSize()));
        setOriginalFileName( TextUtils.toString(data[4], getOriginalFileName()) );
        return this;
    }

    public Object[] toArray() {
        return toArrayV1();
    }

    public Object[] toArray(Version version) throws APIException {
        return toArrayV1();
    }

    public FileStoreDBO fromArray(Object[] data) throws APIException {
        return fromArrayV1(data);
    }

    public FileStoreDBO fromArray(Object[] arr, Version version) throws APIException {
        return fromArrayV1(arr);
    }
}
