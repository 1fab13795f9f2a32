/*
 * Client-side handle on a named data register owned either by a project or by a build, read and
 * written through an APIClientConnection. Static finders and delete methods build a command with
 * conn.request and writeEntry and send it with call; create and update send the wrapped DataDBO
 * and rebuild state from the returned one. The register's bytes are held in unchangedDataBytes
 * while they are as loaded, and every data getter reads that array first, falling back to the DBO
 * only after a setter has cleared it. Deprecated integer-ID methods translate legacy IDs to UUIDs
 * through LegacyIdMap before delegating.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.BuildDBO;
import com.brinonix.services.common.dbo.DataDBO;
import com.brinonix.services.common.dbo.ProjectDBO;
import com.brinonix.services.common.text.Hex;
import com.brinonix.services.common.text.StringConverter;
import com.brinonix.services.common.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class Register {

    @Deprecated
    public static final Class<Register> CLASS = Register.class;

    private final APIClientConnection conn;
    /**
     * Replaced wholesale by wrap after a server round-trip that returns a DBO; never null after
     * construction.
     */
    private DataDBO dbo;
    /**
     * Cache of the loaded register contents; null means the data was changed through a setter and
     * the DBO now holds the current value.
     */
    private byte[] unchangedDataBytes;

    public Register(APIClientConnection conn) {
        this(conn, null);
    }

    private Register(APIClientConnection conn, DataDBO dbo) {
        if (dbo == null) {
            dbo = new DataDBO();
        }
        this.conn = conn;
        this.dbo = dbo;
        // The bytes are captured before setDataText(null) is applied to the DBO, so the cache
        // holds the contents as loaded.
        this.unchangedDataBytes = dbo.getDataBytes();
        dbo.setDataText(null);
    }

    /**
     * Returns null when the response had no DBO, which makes the single-register finders, create
     * and update return null in that case. A response DBO without data keeps the previous cache,
     * so a reply that omits the contents does not lose them.
     */
    private Register wrap(DataDBO newRegister) {
        if (newRegister == null) {
            return null;
        }
        dbo = newRegister;
        byte[] data = dbo.getDataBytes();
        if (data != null) {
            unchangedDataBytes = data;
        }
        // The bytes are taken before setDataBytes(null) is applied to the DBO, leaving the cache
        // as the source for the data getters.
        dbo.setDataBytes((byte[]) null);
        return this;
    }

    public List<AuditLog> getAuditLog()
            throws IOException, ServiceException {
        // An empty build UUID marks a project register, which uses the generic audit-log query;
        // otherwise the build-register query is used.
        return (TextUtils.isEmpty(getBuildUuid()))
                ? AuditLog.get(conn, 6400, dbo)
                : AuditLog.getBuildRegisterAuditLog(conn, dbo);
    }

    @Deprecated
    public static List<Register> findAllRegistersByBuild(APIClientConnection conn, int buildId)
            throws IOException, ServiceException {
        // The legacy integer ID is mapped to a UUID; an empty mapping is reported as an invalid
        // Build ID before anything is sent.
        String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
        if (TextUtils.isEmpty(buildUuid)) {
            throw APIException.invalid("Build", "ID").wrap();
        }
        return findAllRegistersByBuildUuid(conn, buildUuid);
    }

    public static List<Register> findAllRegistersByBuildUuid(APIClientConnection conn, String buildUuid)
            throws IOException, ServiceException {
        // Validation runs before conn.request, so a bad UUID fails without starting a command.
        BuildDBO.sanityCheckUuid(buildUuid);
        conn.request(APIConstants.COMMAND_REGISTER_FND_BY_BUILD);
        conn.writeEntry("register.build.uuid", buildUuid);
        // May return null when the response has no register.LIST entry.
        return getList(conn, conn.call());
    }

    @Deprecated
    public static List<Register> findAllRegistersByProject(APIClientConnection conn, int projectId)
            throws IOException, ServiceException {
        // Unlike the build variant, the mapped UUID is checked by ProjectDBO.sanityCheckUuid
        // rather than by an emptiness test.
        String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
        ProjectDBO.sanityCheckUuid(projectUuid);
        return findAllRegistersByProjectUuid(conn, projectUuid);
    }

    public static List<Register> findAllRegistersByProjectUuid(APIClientConnection conn, String projectUuid)
            throws IOException, ServiceException {
        ProjectDBO.sanityCheckUuid(projectUuid);
        conn.request(APIConstants.COMMAND_REGISTER_FND_BY_PRJ);
        conn.writeEntry("register.project.uuid", projectUuid);
        return getList(conn, conn.call());
    }

    @Deprecated
    public static Register findBuildRegisterById(APIClientConnection conn, int buildId, String registerName)
            throws IOException, ServiceException {
        String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
        if (TextUtils.isEmpty(buildUuid)) {
            throw APIException.invalid("Build", "UUID").wrap();
        }
        return findBuildRegisterByUuid(conn, buildUuid, registerName);
    }

    public static Register findBuildRegisterByUuid(APIClientConnection conn, String buildUuid, String registerName)
            throws IOException, ServiceException {
        BuildDBO.sanityCheckUuid(buildUuid);
        DataDBO.sanityCheckName(registerName);
        conn.request(APIConstants.COMMAND_REGISTER_FND_BUILD_REG);
        conn.writeEntry("register.build.uuid", buildUuid);
        conn.writeEntry("register.name", registerName);
        // A fresh Register receives the response DBO through wrap, so the result is null when no
        // register.DBO entry comes back.
        return new Register(conn).wrap(readDBO(conn.call()));
    }

    @Deprecated
    public static Register findProjectRegisterById(APIClientConnection conn, int projectId, String registerName)
            throws IOException, ServiceException {
        String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
        ProjectDBO.sanityCheckUuid(projectUuid);
        return findProjectRegisterByUuid(conn, projectUuid, registerName);
    }

    public static Register findProjectRegisterByUuid(APIClientConnection conn, String projectUuid, String registerName)
            throws IOException, ServiceException {
        ProjectDBO.sanityCheckUuid(projectUuid);
        DataDBO.sanityCheckName(registerName);
        conn.request(APIConstants.COMMAND_REGISTER_FND_PRJ_REG);
        conn.writeEntry("register.project.uuid", projectUuid);
        conn.writeEntry("register.name", registerName);
        return new Register(conn).wrap(readDBO(conn.call()));
    }

    public Register create()
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_REGISTER_CREATE);
        writeDBO();
        // wrap replaces the local DBO with the server's copy and returns this, or returns null and
        // leaves this instance unchanged if the response carries no DBO.
        return wrap(readDBO(conn.call()));
    }

    public Register update()
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_REGISTER_UPDATE);
        writeDBO();
        return wrap(readDBO(conn.call()));
    }

    public void delete()
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_REGISTER_DELETE);
        conn.writeEntry("register.name", dbo.getRegister());
        // A register is addressed by name plus exactly one owner: the project UUID when no build
        // UUID is set, otherwise the build UUID.
        if (TextUtils.isEmpty(dbo.getBuildUuid())) {
            conn.writeEntry("register.project.uuid", dbo.getProjectUuid());
        } else {
            conn.writeEntry("register.build.uuid", dbo.getBuildUuid());
        }
        conn.call();
    }

    @Deprecated
    public static void deleteAllRegistersByBuild(APIClientConnection conn, int buildId)
            throws IOException, ServiceException {
        String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
        if (TextUtils.isEmpty(buildUuid)) {
            throw APIException.invalid("Build", "ID").wrap();
        }
        deleteAllRegistersByBuildUuid(conn, buildUuid);
    }

    public static void deleteAllRegistersByBuildUuid(APIClientConnection conn, String buildUuid)
            throws IOException, ServiceException {
        // No UUID sanity check is made here, unlike the find methods; the value is sent as given.
        conn.request(APIConstants.COMMAND_REGISTER_DEL_BY_BUILD);
        conn.writeEntry("register.build.uuid", buildUuid);
        conn.call();
    }

    @Deprecated
    public static void deleteAllRegistersByProject(APIClientConnection conn, int projectId)
            throws IOException, ServiceException {
        String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
        if (TextUtils.isEmpty(projectUuid)) {
            throw APIException.invalid("Project", "ID").wrap();
        }
        deleteAllRegistersByProjectUuid(conn, projectUuid);
    }

    public static void deleteAllRegistersByProjectUuid(APIClientConnection conn, String projectUuid)
            throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_REGISTER_DEL_BY_PROJECT);
        conn.writeEntry("register.project.uuid", projectUuid);
        conn.call();
    }

    private static DataDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("register.DBO");
        return (data == null) ? null : new DataDBO().fromArray(data);
    }

    private void writeDBO() throws IOException {
        conn.writeEntry("register.DBO", dbo);
    }

    private static List<Register> getList(APIClientConnection conn, APIRequest resp)
            throws APIException {
        Object[] list = resp.getArray("register.LIST");
        if (list == null) {
            // Returns null rather than an empty list when the entry is missing, so callers of the
            // list finders must check for null.
            return null;
        }
        List<Register> registers = new ArrayList<Register>(list.length);
        for (Object register : list) {
            // Each element is an object array decoded into a DataDBO; the constructor then
            // captures its bytes into the cache.
            registers.add(new Register(conn, new DataDBO().fromArray((Object[]) register)));
        }
        return registers;
    }

    @Deprecated
    public int getBuildId() {
        // Reverse lookup from the stored build UUID to its legacy integer ID.
        return LegacyIdMap.getInstance().getLegacyIdByUuid(dbo.getBuildUuid());
    }

    public String getBuildUuid() {
        return dbo.getBuildUuid();
    }

    /**
     * Hex is computed from the cache when present, otherwise taken from the DBO, which holds the
     * data after any setter.
     */
    public String getDataHex() {
        return (unchangedDataBytes != null)
                ? Hex.bytesToHexString(unchangedDataBytes)
                : dbo.getDataHex();
    }

    public int size() {
        return (unchangedDataBytes != null)
                ? unchangedDataBytes.length
                : dbo.size();
    }

    public byte[] getDataBytes() {
        // The cached array is cloned so callers cannot alter the loaded contents; the DBO path
        // returns whatever the DBO supplies.
        return (unchangedDataBytes != null)
                ? unchangedDataBytes.clone()
                : dbo.getDataBytes();
    }

    public ByteArrayInputStream getByteArrayInputStream() {
        // ByteArrayInputStream only reads the array, so the cache is passed without a copy.
        return (unchangedDataBytes != null)
                ? new ByteArrayInputStream(unchangedDataBytes)
                : dbo.getByteArrayInputStream();
    }

    public ByteArrayOutputStream getByteArrayOutputStream() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        getDataBytes(baos);
        return baos;
    }

    public void getDataBytes(ByteArrayOutputStream baos) {
        if (unchangedDataBytes == null) {
            dbo.getDataBytes(baos);
        } else {
            // Appends the cached bytes to whatever baos already contains.
            baos.write(unchangedDataBytes, 0, unchangedDataBytes.length);
        }
    }

    public void setDataBytes(ByteArrayOutputStream baos) {
        // Clearing the cache first makes every getter switch to the DBO, which now holds the new
        // contents.
        unchangedDataBytes = null;
        dbo.setDataBytes(baos);
    }

    public void setDataBytes(ByteBuffer bbuf) {
        unchangedDataBytes = null;
        dbo.setDataBytes(bbuf);
    }

    @Deprecated
    public String getDataText() {
        return (unchangedDataBytes != null)
                ? StringConverter.get().fromUtf8(unchangedDataBytes)
                : dbo.getDataText();
    }

    public String getDataTextEx() throws APIException {
        if (unchangedDataBytes == null) {
            return dbo.getDataTextEx();
        }
        try {
            // A fresh decoder reports malformed or unmappable input instead of replacing it, so
            // non-UTF-8 contents raise an APIException naming the register; for example, the
            // single byte 0xFF fails here.
            return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(unchangedDataBytes)).toString();
        } catch (CharacterCodingException cce) {
            throw new APIException("RegContentsNotUTF8", getRegister(), cce);
        }
    }

    @Deprecated
    public int getProjectId() {
        return LegacyIdMap.getInstance().getLegacyIdByUuid(dbo.getProjectUuid());
    }

    public String getProjectUuid() {
        return dbo.getProjectUuid();
    }

    public String getRegister() {
        return dbo.getRegister();
    }

    public int getStamp() {
        return dbo.getStamp();
    }

    @Deprecated
    public int getUserId() {
        String uuid = dbo.getUserUuid();
        return LegacyIdMap.getInstance().getLegacyIdByUuid(uuid);
    }

    public String getUserUuid() {
        return dbo.getUserUuid();
    }

    @Deprecated
    public void setBuildId(int buildId) {
        // Zero means no build: the build UUID is cleared instead of being looked up.
        if (buildId == 0) {
            dbo.setBuildUuid(null);
            return;
        }
        String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
        if (TextUtils.isEmpty(uuid)) {
            // APIException.invalid(...).wrap() must produce an unchecked exception, since this
            // setter declares none.
            throw APIException.invalid("Build", "ID").wrap();
        }
        dbo.setBuildUuid(uuid);
    }

    public void setBuildUuid(String buildUuid) {
        dbo.setBuildUuid(buildUuid);
    }

    public void setDataBytes(byte[] newBytes) {
        unchangedDataBytes = null;
        dbo.setDataBytes(newBytes);
    }

    public void setDataHex(String hex) {
        unchangedDataBytes = null;
        dbo.setDataHex(hex);
    }

    public void setDataText(String newText) {
        unchangedDataBytes = null;
        dbo.setDataText(newText);
    }

    public void setRegister(String register) {
        dbo.setRegister(register);
    }

    public void setStamp(int stamp) {
        dbo.setStamp(stamp);
    }

    @Deprecated
    public void setProjectId(int projectId) {
        // Zero clears the project UUID; any other ID must map to a UUID or the setter fails.
        if (projectId == 0) {
            dbo.setProjectUuid(null);
            return;
        }
        String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
        if (TextUtils.isEmpty(projectUuid)) {
            throw APIException.invalid("Project", "ID").wrap();
        }
        dbo.setProjectUuid(projectUuid);
    }

    public void setProjectUuid(String projectUuid) {
        dbo.setProjectUuid(projectUuid);
    }

    @Override
    public String toString() {
        // Reads data through getDataHex, so it shows the cached contents while they are unchanged.
        return "Data[buildId=" + getBuildUuid() + ", projectUuid=" + getProjectUuid() + ", userUuid=" + getUserUuid() + ", register=" + getRegister() + ", stamp=" + getStamp() + ", dataHex=" + getDataHex() + ']';
    }

}
