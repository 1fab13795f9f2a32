/*
 * Records one engine process: whether it is active, its host, process id and user, base and temp
 * directories, licence flag, tick counter and version string, keyed by an inherited UUID. diff
 * reports each of the nine fields to a DiffCallback through a DiffContext. toArray and fromArray
 * convert to and from an eleven-slot Object array in a single V1 layout, whatever Version is
 * passed.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class EngineDBO
        extends UUIDKeyedDBObject<EngineDBO>
        implements Diffable<EngineDBO>
{
    public static final String TYPE_KEY = "Engine";
    public static final char FLAG_RESUME = 'R';

    @Override
    public String getTypeKey()
    {
        return TYPE_KEY;
    }

    /**
     * Liveness depends only on a non-empty uuid, the same rule DataDBO uses.
     */
    @Override
    public boolean isLive()
    {
        return !TextUtils.isEmpty(getUuid());
    }

    private boolean active = false;
    private int tick = 0;
    private String version = "";
    private String baseDir = "";
    private String hostname = "";
    private boolean isLicensed = false;
    /**
     * Holds -1 until a process id is set or read from an array.
     */
    private int processId = -1;
    private String processUser = "";
    private String tempDir = "";

    public boolean getActive()
    {
        return active;
    }

    public String getBaseDir()
    {
        return baseDir;
    }

    public String getHostname()
    {
        return hostname;
    }

    public boolean isLicensed()
    {
        return isLicensed;
    }

    public int getProcessId()
    {
        return processId;
    }

    public String getProcessUser()
    {
        return processUser;
    }

    public String getTempDir()
    {
        return tempDir;
    }

    public int getTick()
    {
        return tick;
    }

    public String getVersion()
    {
        return version;
    }

    public void setActive(boolean newActive)
    {
        active = newActive;
    }

    public void setBaseDir(String newBaseDir)
    {
        baseDir = newBaseDir;
    }

    public void setHostname(String newHostname)
    {
        hostname = newHostname;
    }

    public void setIsLicensed(boolean newIsLicensed)
    {
        isLicensed = newIsLicensed;
    }

    public void setProcessId(int newProcessId)
    {
        processId = newProcessId;
    }

    public void setProcessUser(String newProcessUser)
    {
        processUser = newProcessUser;
    }

    public void setTempDir(String newTempDir)
    {
        tempDir = newTempDir;
    }

    public void setTick(int newTick)
    {
        tick = newTick;
    }

    public void setVersion(String newVersion)
    {
        version = newVersion;
    }

    /**
     * Throws APIException.invalid naming the engine's UUID when TextUtils.isEmpty reports the
     * value empty; callers run it before using an id.
     */
    public static void sanityCheck(String uuid) throws APIException
    {
        if (TextUtils.isEmpty(uuid))
            throw APIException.invalid("Engine", "UUID");
    }

    /**
     * The labels passed to DiffContext, such as BaseDirectory and TempDirectory, differ from the
     * field names, and the uuid is not compared.
     */
    public void diff(EngineDBO after, DiffCallback cb)
    {
        DiffContext diff = new DiffContext(cb);
        diff.diff("Active", getActive(), after.getActive());
        diff.diff("BaseDirectory", getBaseDir(), after.getBaseDir());
        diff.diff("Hostname", getHostname(), after.getHostname());
        diff.diff("Licensed", isLicensed(), after.isLicensed());
        diff.diff("ProcessId", getProcessId(), after.getProcessId());
        diff.diff("ProcessUser", getProcessUser(), after.getProcessUser());
        diff.diff("TempDirectory", getTempDir(), after.getTempDir());
        diff.diff("Tick", getTick(), after.getTick());
        diff.diff("Version", getVersion(), after.getVersion());
    }

    @Override
    public String toString()
    {
        return new StringBuilder(128)
                .append(getClass().getSimpleName())
                .append("[uuid=").append(getUuid())
                .append(",active=").append(getActive())
                .append(",baseDir=").append(getBaseDir())
                .append(",hostname=").append(getHostname())
                .append(",isLicensed=").append(isLicensed())
                .append(",processId=").append(getProcessId())
                .append(",processUser=").append(getProcessUser())
                .append(",tempDir=").append(getTempDir())
                .append(",tick=").append(getTick())
                .append(",version=").append(getVersion())
                .append(']')
                .toString();
    }

    //
    // Serialization:
    //

    //*** V1 ***:

    private Object[] toArrayV1()
    {
        // Slots are read back by position, so the order here must match fromArrayV1. Slot 3 is
        // always written as null, which keeps the hostname and every later field at its index.
        return new Object[]
                {
                        getUuid(),
                        getActive(),
                        getBaseDir(),
                        null,
                        getHostname(),
                        isLicensed(),
                        getProcessId(),
                        getProcessUser(),
                        getTempDir(),
                        getTick(),
                        getVersion()
                };
    }

    private EngineDBO fromArrayV1(Object[] data) throws APIException
    {
        // checkArray is given 11, the slot count that toArrayV1 writes.
        checkArray(11, data);
        // Unlike DataDBO, the current uuid rather than null is passed as the second argument of
        // the conversion.
        setUuid(TextUtils.toString(data[0], getUuid()));
        setActive(TextUtils.toBoolean(data[1], getActive()));
        setBaseDir(TextUtils.toString(data[2], getBaseDir()));
        // Index 3 is not read.
        setHostname(TextUtils.toString(data[4], getHostname()));
        setIsLicensed(TextUtils.toBoolean(data[5], isLicensed()));
        setProcessId(TextUtils.toInt(data[6], getProcessId()));
        setProcessUser(TextUtils.toString(data[7], getProcessUser()));
        setTempDir(TextUtils.toString(data[8], getTempDir()));
        setTick(TextUtils.toInt(data[9], getTick()));
        setVersion(TextUtils.toString(data[10], getVersion()));
        return this;
    }

    public Object[] toArray()
    {
        return toArrayV1();
    }

    /**
     * The version argument is ignored; every caller gets the V1 layout.
     */
    public Object[] toArray(Version version)
    {
        return toArrayV1();
    }

    public EngineDBO fromArray(Object[] data) throws APIException
    {
        return fromArrayV1(data);
    }

    /**
     * The version argument is ignored here too, so arrays are always read as V1.
     */
    public EngineDBO fromArray(Object[] data, Version version) throws APIException
    {
        return fromArrayV1(data);
    }
}
