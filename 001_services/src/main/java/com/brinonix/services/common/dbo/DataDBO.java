/*
 * Holds one named register: a block of bytes tied to a build, project or user, with a stamp and a
 * data key, keyed by a UUID from UUIDKeyedDBObject. Bytes come in through text, hex, array, stream
 * or buffer setters and go out through matching getters and read methods. getDataBytes and
 * setDataBytes(byte[]) copy the array, so the caller and the object never share it. diff reports
 * field changes to a DiffCallback through a DiffContext. toArray and fromArray map the record to a
 * seven-slot Object array whose last slot is UTF-8 text before V2011A and a hex string from V2011A
 * on.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.Hex;
import com.brinonix.services.common.text.StringConverter;
import com.brinonix.services.common.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public final class DataDBO
        extends UUIDKeyedDBObject<DataDBO>
        implements Cloneable, Diffable<DataDBO>
{
    public static final String MSG_BAD_REGISTER_BUILD_ON_PROJECT = "BadRegisterBuildOnProject";
    public static final String MSG_BAD_REGISTER_ID = "BadRegisterId";
    public static final String MSG_BAD_REGISTER_NAME = "BadRegisterName";
    public static final String MSG_BAD_REGISTER_NAME_EXISTS = "BadRegisterNameExists";
    public static final String MSG_BAD_REGISTER_USER_ON_BUILD = "BadRegisterUserOnBuild";
    public static final String MSG_REG_CONTENTS_NOT_UTF8 = "RegContentsNotUTF8";
    /**
     * Shared zero-length array that getByteArrayInputStream wraps when dataBytes is null, so
     * callers always get a readable, empty stream.
     */
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    public static final String TYPE_KEY = "Register";
    public static final String UTF_8 = "UTF-8";

    @Override
    public String getTypeKey()
    {
        return TYPE_KEY;
    }

    /**
     * A register counts as live only once it has a non-empty uuid; clone clears the uuid, so a
     * fresh clone is not live until one is assigned.
     */
    @Override
    public boolean isLive()
    {
        return !TextUtils.isEmpty(getUuid());
    }

    private String buildUuid = null;
    private String userUuid = null;
    private String projectUuid = null;
    private String register = "";
    private int stamp = 0;

    private String dataKey = "";
    /**
     * Can become null when a setter is given null; the getters then return null, 0 or an empty
     * stream.
     */
    private byte[] dataBytes = new byte[0];

    public String getBuildUuid()
    {
        return buildUuid;
    }

    public String getDataKey()
    {
        return dataKey;
    }

    public String getDataHex()
    {
        return (dataBytes != null) ? Hex.bytesToHexString(dataBytes) : null;
    }

    public int size()
    {
        return (dataBytes != null) ? dataBytes.length : 0;
    }

    public byte[] getDataBytes()
    {
        return (dataBytes != null) ? dataBytes.clone() : null;
    }

    /**
     * Copies up to buf.length bytes from offset pos into the front of buf and returns the count;
     * with 10 bytes stored, a 4-byte buf and pos 8, it copies 2. pos must lie between 0 and
     * size(), and the data must be non-null.
     */
    public int read(byte[] buf, int pos)
    {
        int len = Math.min(buf.length, dataBytes.length - pos);
        System.arraycopy(dataBytes, pos, buf, 0, len);
        return len;
    }

    /**
     * Works like read(byte[], int), but writes at the buffer's current position and advances it by
     * the returned count.
     */
    public int read(ByteBuffer bbuf, int pos)
    {
        int len = Math.min(bbuf.remaining(), dataBytes.length - pos);
        bbuf.put(dataBytes, pos, len);
        return len;
    }

    /**
     * Wraps the stored array directly rather than a copy, reading from the start each time.
     */
    public ByteArrayInputStream getByteArrayInputStream()
    {
        return new ByteArrayInputStream(dataBytes != null ? dataBytes : EMPTY_BYTE_ARRAY);
    }

    public ByteArrayOutputStream getByteArrayOutputStream()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        getDataBytes(baos);
        return baos;
    }

    /**
     * Appends the bytes to whatever baos already holds; null data appends nothing.
     */
    public void getDataBytes(ByteArrayOutputStream baos)
    {
        if (dataBytes != null)
            baos.write(dataBytes, 0, dataBytes.length);
    }

    @Deprecated
    public String getDataText()
    {
        return (dataBytes != null) ? StringConverter.get().fromUtf8(dataBytes) : null;
    }

    /**
     * Strict counterpart of getDataText: it fails on bytes that are not valid UTF-8 instead of
     * returning a string.
     */
    public String getDataTextEx() throws APIException
    {

        try
        {
            if ( dataBytes == null )
            {
                // Null data gives an empty string here, while getDataText gives null.
                return "";
            }
            else
            {
                // A decoder from newDecoder throws on malformed or unmappable input instead of
                // substituting characters, so bad UTF-8 surfaces as the APIException below, which
                // names the register.
                return Charset.forName(UTF_8).newDecoder().decode(ByteBuffer.wrap(dataBytes)).toString();
            }
        }
        catch ( CharacterCodingException cce )
        {
            throw new APIException(MSG_REG_CONTENTS_NOT_UTF8, register);
        }
    }

    public String getProjectUuid()
    {
        return projectUuid;
    }

    public String getRegister()
    {
        return register;
    }

    public int getStamp()
    {
        return stamp;
    }

    public String getUserUuid()
    {
        return userUuid;
    }

    public void setBuildUuid(String buildUuid)
    {
        this.buildUuid = buildUuid;
    }

    public void setDataKey(String newDataKey)
    {
        dataKey = newDataKey;
    }

    /**
     * Stores the UTF-8 encoding of the text; null clears the data to null rather than to an empty
     * array.
     */
    public void setDataText(String newText)
    {
        if (newText == null)
            dataBytes = null;
        else
            dataBytes = StringConverter.get().toUtf8Bytes(newText);
    }

    public void setDataBytes(ByteArrayOutputStream baos)
    {
        dataBytes = (baos != null) ? baos.toByteArray() : null;
    }

    /**
     * Takes every byte from the buffer's position to its limit and leaves the position at the
     * limit; a buffer with position 2 and limit 6 yields 4 bytes.
     */
    public void setDataBytes(ByteBuffer bbuf)
    {
        if (bbuf == null)
            dataBytes = null;
        else
        {
            dataBytes = new byte[bbuf.remaining()];
            bbuf.get(dataBytes);
        }
    }

    /**
     * The array is copied, so later changes to newBytes do not reach this object.
     */
    public void setDataBytes(byte[] newBytes)
    {
        dataBytes = (newBytes != null) ? newBytes.clone() : null;
    }

    public void setDataHex(String newHex)
    {
        dataBytes = (newHex != null) ? Hex.hexStringToBytes(newHex) : null;
    }

    public void setProjectUuid(String newProjectUuid)
    {
        projectUuid = newProjectUuid;
    }

    public void setRegister(String newRegister)
    {
        register = newRegister;
    }

    public void setStamp(int newStamp)
    {
        stamp = newStamp;
    }

    public void setUserUuid(String newUserUuid)
    {
        userUuid = newUserUuid;
    }

    public static void sanityCheckId(String id) throws APIException
    {
        if (TextUtils.isEmpty(id))
            throw new APIException(MSG_BAD_REGISTER_ID);
    }

    public static void sanityCheckName(String registerName) throws APIException
    {
        if (TextUtils.isEmpty(registerName))
            throw new APIException(MSG_BAD_REGISTER_NAME);
    }

    /**
     * The copy keeps build, project, register, stamp and its own copy of the bytes, since
     * setDataBytes clones. It starts with no uuid and no user, so it is not live, and dataKey
     * stays at its empty default.
     */
    @Override
    public DataDBO clone()
    {
        DataDBO clone = new DataDBO();
        clone.setUuid(null);
        clone.setBuildUuid(getBuildUuid());
        clone.setProjectUuid(getProjectUuid());
        clone.setUserUuid(null);
        clone.setRegister(getRegister());
        clone.setStamp(getStamp());
        clone.setDataBytes(dataBytes);
        return clone;
    }

    public void diff(DataDBO after, DiffCallback cb)
    {
        DiffContext diff = new DiffContext(cb);
        diff.diff("Build", getBuildUuid(), after.getBuildUuid());
        diff.diff("Project", getProjectUuid(), after.getProjectUuid());
        diff.diff("User", getUserUuid(), after.getUserUuid());
        diff.diff("Register", getRegister(), after.getRegister());
        diff.diff("Stamp", getStamp(), after.getStamp());
        // Contents are compared as hex only when both sides hold bytes; if either side is null,
        // the data keys are compared instead.
        if (dataBytes != null && after.dataBytes != null)
            diff.diff("Data", getDataHex(), after.getDataHex());
        else
            diff.diff("DataKey", getDataKey(), after.getDataKey());
    }

    @Override
    public String toString()
    {
        return new StringBuilder(256)
                .append(getClass().getSimpleName())
                .append("[uuid=").append(getUuid())
                .append(",buildUuid=").append(getBuildUuid())
                .append(",projectUuid=").append(getProjectUuid())
                .append(",userUuid=").append(getUserUuid())
                .append(",register=").append(getRegister())
                .append(",stamp=").append(getStamp())
                .append(",dataKey=").append(getDataKey())
                .append(",dataBytes=").append(dataBytes != null ? Hex.bytesToHexString(dataBytes) : "(null)")
                .append(']')
                .toString();
    }

    //
    // Serialization:
    //

    //*** V1 ***:

    @SuppressWarnings({"deprecation"})
    private Object[] toArrayV1()
    {
        // The V1 layout carries the data as UTF-8 text, so its last slot holds a string rather
        // than bytes.
        return new Object[]
                {
                        getUuid(),
                        getBuildUuid(),
                        getProjectUuid(),
                        getUserUuid(),
                        getRegister(),
                        getStamp(),
                        (dataBytes != null) ? StringConverter.get().fromUtf8(dataBytes) : null
                };
    }

    @SuppressWarnings({"deprecation"})
    private DataDBO fromArrayV1(Object[] data) throws APIException
    {
        // checkArray is given the expected length of 7, the slot count both layouts use.
        checkArray(7, data);
        setUuid(TextUtils.toString(data[0], null));
        setBuildUuid(TextUtils.toString(data[1], getBuildUuid()));
        // A register is tied either to a project (empty build uuid, user cleared) or to a user on
        // a build (project cleared), never both. With data[1] empty, slot 2 is read and slot 3 is
        // ignored.
        if (TextUtils.isEmpty(getBuildUuid()))
        {
            setProjectUuid(TextUtils.toString(data[2], getProjectUuid()));
            setUserUuid(null);
        }
        else
        {
            setProjectUuid(null);
            setUserUuid(TextUtils.toString(data[3], getUserUuid()));
        }
        setRegister(TextUtils.toString(data[4], getRegister()));
        setStamp(TextUtils.toInt(data[5], getStamp()));
        // A null data slot leaves the current bytes as they are instead of clearing them.
        if (data[6] != null)
            dataBytes = StringConverter.get().toUtf8Bytes(data[6].toString());
        return this;
    }

    //*** V2011A ***:

    private Object[] toArrayV2011A()
    {
        // Hex carries any byte sequence, not only valid UTF-8, in the last slot.
        return new Object[]
                {
                        getUuid(),
                        getBuildUuid(),
                        getProjectUuid(),
                        getUserUuid(),
                        getRegister(),
                        getStamp(),
                        (dataBytes != null) ? Hex.bytesToHexString(dataBytes) : null
                };
    }

    @SuppressWarnings({"deprecation"})
    private DataDBO fromArrayV2011A(Object[] data) throws APIException
    {
        checkArray(7, data);
        setUuid(TextUtils.toString(data[0], null));
        setBuildUuid(TextUtils.toString(data[1], getBuildUuid()));
        if (TextUtils.isEmpty(getBuildUuid()))
        {
            setProjectUuid(TextUtils.toString(data[2], getProjectUuid()));
            setUserUuid(null);
        }
        else
        {
            setProjectUuid(null);
            setUserUuid(TextUtils.toString(data[3], getUserUuid()));
        }
        setRegister(TextUtils.toString(data[4], getRegister()));
        setStamp(TextUtils.toInt(data[5], getStamp()));
        if (data[6] != null)
            dataBytes = Hex.hexStringToBytes(data[6].toString());
        return this;
    }

    /**
     * The unversioned forms always use the V2011A layout.
     */
    public Object[] toArray()
    {
        return toArrayV2011A();
    }

    public Object[] toArray(Version version) throws APIException
    {
        // The choice rests on the declaration order of Version: V2011A and every constant declared
        // after it get the hex layout.
        if (version.ordinal() >= Version.V2011A.ordinal())
            return toArrayV2011A();
        else
            return toArrayV1();
    }

    public DataDBO fromArray(Object[] data) throws APIException
    {
        return fromArrayV2011A(data);
    }

    public DataDBO fromArray(Object[] data, Version version) throws APIException
    {
        if (version.ordinal() >= Version.V2011A.ordinal())
            return fromArrayV2011A(data);
        else
            return fromArrayV1(data);
    }
}
