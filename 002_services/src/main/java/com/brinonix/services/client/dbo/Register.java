/*
 * Client-side handle for named registers attached to a build or a project, which are loaded, saved
 * and deleted through an APIClientConnection. Each call starts a command with request, adds named
 * entries with writeEntry, then reads the reply from call, decoding register.DBO or register.LIST
 * arrays into DataDBO objects. The data text is held apart from the DBO in its own field, so it
 * goes out with create or update only after setDataText has been called. Deprecated methods take
 * legacy integer IDs, translate them to UUIDs through the LegacyIdMap singleton and delegate to
 * the UUID versions.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.DataDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Register {
  public final static Class<Register> CLASS = Register.class;
  
  private final APIClientConnection conn;
  private DataDBO dbo;
  /**
   * Local copy of the data text. The DBO's own text is cleared on load, so the text is sent back
   * only when setDataText puts it there again.
   */
  private String dataText;
  
  public Register(APIClientConnection conn) {
    this(conn, null);
  }
  
  private Register(APIClientConnection conn, DataDBO dbo) {
    if (dbo == null)
      dbo = new DataDBO();
    this.conn = conn;
    this.dbo = dbo;
    // Moves any text from the DBO into dataText and nulls it in the DBO. For example, a loaded
    // register with text "abc" keeps "abc" here while its DBO holds null.
    this.dataText = dbo.getDataText();
    dbo.setDataText(null);
  }
  /**
   * Replaces the DBO with the one from a response. It returns null instead of this when the
   * response had none, so create, update and the single-register finders all return null in that
   * case.
   */
  private Register wrap(DataDBO newRegister) {
    if (newRegister != null) {
      dbo = newRegister;
      // Only a non-null text overwrites dataText, so a reply without text leaves the previously
      // known text in place.
      if (this.dbo.getDataText() != null) {
        this.dataText = this.dbo.getDataText();
        this.dbo.setDataText(null);
      }
      return this;
    }
    return null;
  }

  /**
   * @deprecated Use {@link #findAllRegistersByBuildUuid}
   */
  @Deprecated
  public static List<Register> findAllRegistersByBuild(APIClientConnection conn, int buildId) throws IOException, ServiceException {
    // A legacy ID with no UUID mapping (empty or null) fails here, before any request is sent.
    String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
    if (TextUtils.isEmpty(buildUuid))
      throw APIException.invalid("Build", "ID").wrap();
    return findAllRegistersByBuildUuid(conn, buildUuid);
  }
  
  public static List<Register> findAllRegistersByBuildUuid(APIClientConnection conn, String buildUuid) throws IOException, ServiceException {
    if (TextUtils.isEmpty(buildUuid))
      throw APIException.invalid("Build", "UUID");
    conn.request(APIConstants.COMMAND_REGISTER_FND_BY_BUILD);
    conn.writeEntry("register.build.uuid", buildUuid);
    return getList(conn, conn.call());
  }
  
  /**
   * @deprecated Use {@link #findAllRegistersByProjectUuid}
   */
  @Deprecated
  public static List<Register> findAllRegistersByProject(APIClientConnection conn, int projectId) throws IOException, ServiceException {
    String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
    if (TextUtils.isEmpty(projectUuid))
      throw APIException.invalid("Project", "ID").wrap();
    return findAllRegistersByProjectUuid(conn, projectUuid);
  }
  
  public static List<Register> findAllRegistersByProjectUuid(APIClientConnection conn, String projectUuid) throws IOException, ServiceException {
    if (TextUtils.isEmpty(projectUuid))
      throw APIException.invalid("Project", "UUID");
    conn.request(APIConstants.COMMAND_REGISTER_FND_BY_PRJ);
    conn.writeEntry("register.project.uuid", projectUuid);
    return getList(conn, conn.call());
  }

  /**
   * @deprecated use {@link #findBuildRegisterByUuid}
   */
  @Deprecated
  public static Register findBuildRegisterById(APIClientConnection conn, int buildId, String name) throws IOException, ServiceException {
    String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
    if (TextUtils.isEmpty(buildUuid))
      throw APIException.invalid("Build", "ID").wrap();
    return findBuildRegisterByUuid(conn, buildUuid, name);
  }
  
  public static Register findBuildRegisterByUuid(APIClientConnection conn, String buildUuid, String name) throws IOException, ServiceException {
    if (TextUtils.isEmpty(buildUuid))
      throw APIException.invalid("Build", "UUID");
    if (TextUtils.isEmpty(name)) {
      throw APIException.invalid("Register", "Name");
    }
    conn.request(APIConstants.COMMAND_REGISTER_FND_BUILD_REG);
    conn.writeEntry("register.build.uuid", buildUuid);
    conn.writeEntry("register.name", name);
    // A fresh Register is built on the caller's connection and filled from the reply, so a
    // register that is not found yields null.
    return new Register(conn).wrap(readDBO(conn.call()));
  }

  /**
   * @deprecated use {@link #findProjectRegisterByUuid}
   */
  @Deprecated
  public static Register findProjectRegisterById(APIClientConnection conn, int projectId, String name) throws IOException, ServiceException {
    String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
    if (TextUtils.isEmpty(projectUuid))
      throw APIException.invalid("Project", "ID").wrap();
    return findProjectRegisterByUuid(conn, projectUuid, name);
  }
  
  public static Register findProjectRegisterByUuid(APIClientConnection conn, String projectUuid, String name) throws IOException, ServiceException {
    if (TextUtils.isEmpty(projectUuid))
      throw APIException.invalid("Project", "UUID");
    if (TextUtils.isEmpty(name)) {
      throw APIException.invalid("Register", "Name");
    }
    conn.request(APIConstants.COMMAND_REGISTER_FND_PRJ_REG);
    conn.writeEntry("register.project.uuid", projectUuid);
    conn.writeEntry("register.name", name);
    return new Register(conn).wrap(readDBO(conn.call()));
  }
  
  public Register create() throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_REGISTER_CREATE);
    writeDBO();
    // The request carries dbo, whose text is null unless setDataText was called since the last
    // load or save.
    return wrap(readDBO(conn.call()));
  }
  
  public Register update() throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_REGISTER_UPDATE);
    writeDBO();
    return wrap(readDBO(conn.call()));
  }
  
  public void delete() throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_REGISTER_DELETE);
    conn.writeEntry("register.name", this.dbo.getRegister());
    // Build scope wins: the project UUID is sent only when the build UUID is empty or null. For
    // example, a register with both UUIDs set is deleted under its build.
    if (TextUtils.isEmpty(this.dbo.getBuildUuid())) {
      conn.writeEntry("register.project.uuid", this.dbo.getProjectUuid());
    } else {
      conn.writeEntry("register.build.uuid", this.dbo.getBuildUuid());
    }
    // The reply is not examined.
    conn.call();
  }
  
  /**
   * @deprecated use {@link #deleteAllRegistersByBuildUuid}
   */
  @Deprecated
  public static void deleteAllRegistersByBuild(APIClientConnection conn, int buildId) throws IOException, ServiceException {
    String buildUuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
    if (TextUtils.isEmpty(buildUuid))
      throw APIException.invalid("Build", "ID").wrap();
    deleteAllRegistersByBuildUuid(conn, buildUuid);
  }
  
  public static void deleteAllRegistersByBuildUuid(APIClientConnection conn, String buildUuid) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_REGISTER_DEL_BY_BUILD);
    conn.writeEntry("register.build.uuid", buildUuid);
    conn.call();
  }
  
  /**
   * @deprecated use {@link #deleteAllRegistersByProjectUuid}
   */
  @Deprecated
  public static void deleteAllRegistersByProject(APIClientConnection conn, int projectId) throws IOException, ServiceException {
    String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
    if (TextUtils.isEmpty(projectUuid))
      throw APIException.invalid("Project", "ID").wrap();
    deleteAllRegistersByProjectUuid(conn, projectUuid);
  }
  
  public static void deleteAllRegistersByProjectUuid(APIClientConnection conn, String projectUuid) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_REGISTER_DEL_BY_PROJECT);
    conn.writeEntry("register.project.uuid", projectUuid);
    conn.call();
  }
  
  private static DataDBO readDBO(APIRequest resp) throws APIException {
    // Returns null when the reply has no register.DBO array.
    Object[] data = resp.getArray("register.DBO");
    return data == null ? null : new DataDBO().fromArray(data);
  }
  
  private void writeDBO() throws IOException {
    conn.writeEntry("register.DBO", dbo);
  }
  
  private static List<Register> getList(APIClientConnection conn, APIRequest resp) throws APIException {
    Object[] list = resp.getArray("register.LIST");
    // Unlike RTCEvent.findAll, a missing list yields null, which both find-all methods pass
    // straight to their caller.
    if (list == null)
      return null;
    List<Register> registers = new ArrayList<Register>(list.length);
    for (int i = 0; i < list.length; i++)
      registers.add(new Register(conn, new DataDBO().fromArray((Object[]) list[i])));
    return registers;
  }
  
  /**
   * @deprecated use {@link #getBuildUuid}
   */
  @Deprecated
  public int getBuildId() {
    // Translates the stored build UUID back to its legacy integer through the shared LegacyIdMap
    // instance.
    return LegacyIdMap.getInstance().getLegacyIdByUuid(this.dbo.getBuildUuid());
  }
  
  public String getBuildUuid() {
    return this.dbo.getBuildUuid();
  }
  
  public String getDataText() {
    return this.dataText;
  }
  
  /**
   * @deprecated use {@link #getProjectUuid}
   */
  @Deprecated
  public int getProjectId() {
    return LegacyIdMap.getInstance().getLegacyIdByUuid(this.dbo.getProjectUuid());
  }
  
  public String getProjectUuid() {
    return this.dbo.getProjectUuid();
  }
  
  public String getRegister() {
    return this.dbo.getRegister();
  }
  
  public int getStamp() {
    return this.dbo.getStamp();
  }
  
  /**
   * @deprecated use {@link #getUserUuid}
   */
  @Deprecated
  public int getUserId() {
    String uuid = dbo.getUserUuid();
    return LegacyIdMap.getInstance().getLegacyIdByUuid(uuid);
  }
  
  public String getUserUuid() {
    return this.dbo.getUserUuid();
  }
  
  /**
   * @deprecated use {@link #setBuildUuid}
   */
  @Deprecated
  public void setBuildId(int buildId) {
    // Zero clears the build UUID instead of being looked up. Any other ID without a mapping
    // throws, and the current UUID is left unchanged.
    if (buildId == 0) {
      this.dbo.setBuildUuid(null);
    } else {
      String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(buildId);
      if (TextUtils.isEmpty(uuid))
        throw APIException.invalid("Build", "ID").wrap();
      this.dbo.setBuildUuid(uuid);
    }
  }
  
  public void setBuildUuid(String buildUuid) {
    this.dbo.setBuildUuid(buildUuid);
  }
  
  public void setDataText(String newText) {
    // Sets both copies, so the next create or update sends the new text.
    DataDBO dbo = this.dbo;
    this.dataText = newText;
    dbo.setDataText(newText);
  }
  
  public void setRegister(String registerName) {
    this.dbo.setRegister(registerName);
  }
  
  public void setStamp(int stamp) {
    this.dbo.setStamp(stamp);
  }
  
  /**
   * @deprecated use {@link #setProjectUuid}.
   */
  @Deprecated
  public void setProjectId(int projectId) {
    // Same rule as setBuildId: zero clears the project UUID, and an unmapped ID throws.
    if (projectId == 0) {
      this.dbo.setProjectUuid(null);
    } else {
      String uuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
      if (TextUtils.isEmpty(uuid))
        throw APIException.invalid("Project", "ID").wrap();
      this.dbo.setProjectUuid(uuid);
    }
  }

  public void setProjectUuid(String projectUuid) {
    this.dbo.setProjectUuid(projectUuid);
  }
  
  @Override
  public String toString() {
    // The data text comes from the separate field, not the DBO, because the DBO's copy is usually
    // null after loading.
    return "Data[buildId=" + getBuildUuid() + ", projectUuid=" + getProjectUuid() + ", userUuid=" + getUserUuid() + ", register=" + getRegister() + ", stamp=" + getStamp() + ", dataText=" + getDataText() + ']';
  }
}
