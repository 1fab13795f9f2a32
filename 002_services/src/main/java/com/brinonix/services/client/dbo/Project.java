/*
 * Wraps a ProjectDBO and turns project operations into API requests on a connection. Each server
 * call follows the same steps: conn.request with a command, writeEntry for each parameter,
 * conn.call for the reply, then the "project.DBO", "project.LIST" or "step.LIST" arrays in the
 * reply are read back into DBOs. Static finders build new wrappers from replies, while create and
 * update swap the held DBO for the server's copy through wrap. Integer legacy ids and server uuids
 * are translated in both directions through the LegacyIdMap singleton. Step methods change the
 * local step list and, when the project is live, also send the matching step command to the
 * server.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.dbo.ProjectDBO;
import com.brinonix.services.common.dbo.StepDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class Project
{
  public static final Class<Project> CLASS = Project.class;

  /**
   * The wrapped DBO is never null: the constructor substitutes a fresh one, and wrap only assigns
   * non-null replies. Getters and setters read and write it directly, so setter changes stay local
   * until update().
   */
  private ProjectDBO project;
  /**
   * The same connection is handed to every Step, Build and Message wrapper made from this project.
   */
  private final APIClientConnection conn;


  /**
   * Starts from a fresh, empty ProjectDBO for a project that is filled in through the setters and
   * then sent with create().
   */
  public Project(APIClientConnection conn) { this(conn, null); }


  /**
   * A null DBO is replaced with a fresh one, so the field is never null.
   */
  private Project(APIClientConnection conn, ProjectDBO project) {
    if(project == null) project = new ProjectDBO();
    this.conn = conn;
    this.project = project;
  }


  // Self Reference Utility

  private Project wrap(ProjectDBO newProject) {
    // A null reply, meaning no "project.DBO" array, keeps the current DBO rather than clearing it.
    // Returning this lets create() and update() hand back the same object.
    if(newProject != null) project = newProject;
    return this;
  }


  // Static Finders

  public static Map<String, Integer> findAllNames(APIClientConnection conn) throws IOException, ServiceException {
    // Returns null, not an empty map, when the reply carries no "project.LIST" map. Otherwise each
    // project name maps to its legacy id.
    conn.request(APIConstants.COMMAND_PROJ_LIST_NAMES);
    Map<?, ?> map = conn.call().getMap("project.LIST");
    if(map == null) return null;

    Map<String, Integer> names = new HashMap<String, Integer>();
    // The server sends each project's uuid; it is handed out as its legacy id.
    for(Map.Entry<?, ?> entry : map.entrySet()) names.put((String) entry.getKey(), LegacyIdMap.getInstance().getLegacyIdByUuid((String) entry.getValue()));
    return names;
  }


  public static List<Project> findAll(APIClientConnection conn) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_PROJ_FIND_ALL);
    // readList returns an empty list when the reply has no "project.LIST" array. Projects in that
    // list carry no steps, because step.LIST is not read there.
    return Project.readList(conn, conn.call());
  }


  public static Project findById(APIClientConnection conn, int projectId) throws IOException, ServiceException {
    // A legacy id that maps to no uuid gives null, like a reply without a project DBO.
    String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
    return TextUtils.isEmpty(projectUuid) ? null : findByUuid(conn, projectUuid);
  }


  /**
   * Returns null when the reply has no "project.DBO" array. If the reply also carries "step.LIST",
   * those steps are attached to the DBO.
   */
  public static Project findByUuid(APIClientConnection conn, String projectUuid) throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_PROJ_FIND_ID);
    conn.writeEntry("project.uuid", projectUuid);
    return readProject(conn, conn.call());
  }


  public static Project findByName(APIClientConnection conn, String projectName) throws IOException, ServiceException {
    // Uses the name-and-snapshot command but reads the reply in the same way as findByUuid.
    conn.request(APIConstants.COMMAND_PROJ_FIND_NAME_AND_SNAPSHOT);
    conn.writeEntry("project.name", projectName);
    return readProject(conn, conn.call());
  }


  // Top Level Functions

  public List<Build> getBuilds() throws IOException, ServiceException {
    project.checkLive();
    return Build.findByProjectUuid(conn, project.getUuid());
  }


  /**
   * Unlike the other server operations there is no live check, and the local DBO is left unchanged
   * after the call.
   */
  public void clobber() throws IOException, ServiceException {
    conn.request(APIConstants.COMMAND_PROJ_CLOBBER);
    conn.writeEntry("project.uuid", project.getUuid());
    conn.call();
  }


  // DBO Methods

  public Project create() throws IOException, ServiceException {
    // Only a project that is not yet live can be created. Its steps are sent with it, and the
    // server's reply, uuid included, replaces the local DBO.
    project.checkDead();
    conn.request(APIConstants.COMMAND_PROJ_ADD);
    writeDBO(true);
    return wrap(readDBO(conn.call()));
  }


  public Project update() throws IOException, ServiceException {
    project.checkLive();
    conn.request(APIConstants.COMMAND_PROJ_UPD);
    // Steps are not sent on update, so step changes must go through the step methods, which call
    // the server themselves.
    writeDBO(false);
    return wrap(readDBO(conn.call()));
  }


  public void delete() throws IOException, ServiceException {
    project.checkLive();
    conn.request(APIConstants.COMMAND_PROJ_DEL);
    conn.writeEntry("project.uuid", project.getUuid());
    conn.call();
    // The uuid is cleared after deletion, so later live-only calls on this object fail their check.
    project.setUuid(null);
  }


  /**
   * This overload passes the project uuid. The other overloads pass the legacy id from
   * getProjectId and fill any arguments they lack with null, plus -1 for the access group.
   */
  public Build fire() throws IOException, ServiceException {
    project.checkLive();
    return Build.fire(conn, project.getUuid());
  }


  public Build fire(String selectorId, String buildClassName, boolean runLink) throws IOException, ServiceException {
    project.checkLive();
    return Build.fire(conn, getProjectId(), selectorId, buildClassName, runLink, null);
  }


  public Build fire(String selectorId, String buildClassName, boolean runLink, List<EnvironmentEntry> adHocEnvironmentOverrides)
    throws IOException, ServiceException
  {
    project.checkLive();
    return Build.fire(conn, getProjectId(), selectorId, buildClassName, runLink, adHocEnvironmentOverrides, null, -1);
  }


  public Build fire(
    String selectorId, String buildClassName, boolean runLink, List<EnvironmentEntry> adHocEnvironmentOverrides,
    String tagOverride, int accessGroupIdentifierOverride
  ) throws IOException, ServiceException {
    project.checkLive();
    return Build.fire(
      conn, getProjectId(), selectorId, buildClassName, runLink, adHocEnvironmentOverrides,
      tagOverride, accessGroupIdentifierOverride
    );
  }


  public void deactivate() throws IOException, ServiceException { activate(false); }


  public void activate() throws IOException, ServiceException { activate(true); }


  public void activate(boolean active) throws IOException, ServiceException {
    project.checkLive();
    conn.request(APIConstants.COMMAND_PROJ_ACTIVATE);
    conn.writeEntry("project.uuid", project.getUuid());
    conn.writeEntry("project.active", active);
    conn.call();
    // The local flag is changed only after call() returns, so a failed request leaves the old
    // value.
    project.setActive(active);
  }


  /**
   * With a null list the request carries only the uuid and no messages come back.
   */
  public ProjectDBO.InUse inUse() throws IOException, ServiceException { return inUse(null, false); }


  /**
   * Passing a list requests the messages with the all flag set to true.
   */
  public ProjectDBO.InUse inUse(List<Message> list) throws IOException, ServiceException { return inUse(list, true); }


  public ProjectDBO.InUse inUse(List<Message> list, boolean all) throws IOException, ServiceException {
    project.checkLive();
    conn.request(APIConstants.COMMAND_PROJ_INUSE);
    conn.writeEntry("project.uuid", project.getUuid());
    // The INUSE entry sends the all flag, and INUSE.MSGS asks the server to return messages.
    // Neither is sent when no list is given.
    if(list != null) {
      conn.writeEntry("project.INUSE", all);
      conn.writeEntry("project.INUSE.MSGS", true);
    }
    APIRequest resp = conn.call();
    if(list != null) {
      Object[] msgs = resp.getArray("project.INUSE.MSGS");
      // Messages are appended to the caller's list without clearing it, and each one arrives as an
      // Object[] array.
      if(msgs != null) for(Object msg : msgs) {
        MessageDBO dbo = new MessageDBO().fromArray((Object[]) msg);
        list.add(new Message(conn, dbo));
      }
    }
    // Enum.valueOf throws IllegalArgumentException for a name that matches no InUse constant, and
    // NullPointerException if the reply has no "project.INUSE" string.
    return ProjectDBO.InUse.valueOf(resp.getString("project.INUSE"));
  }


  @Override
  public Project clone() {
    // The copy has no uuid, so it is not treated as the same server project and can be created as a
    // new one.
    Project clone = new Project(conn, project.clone());
    clone.project.setUuid(null);
    return clone;
  }


  @Override
  public String toString() {
    // Example: a class named Project with a DBO printing as X gives "…Project[X]".
    StringBuilder builder = new StringBuilder(getClass().getName());
    builder.append("[").append(project.toString()).append("]");
    return builder.toString();
  }


  // Internal Utilities

  private static List<Project> readList(APIClientConnection conn, APIRequest req) throws APIException {
    Object[] list = req.getArray("project.LIST");
    if(list == null) return new ArrayList<Project>();

    List<Project> projs = new ArrayList<Project>(list.length);
    // Each list element must be an Object[] array in the form ProjectDBO.fromArray reads.
    for(Object proj : list) projs.add(new Project(conn, new ProjectDBO().fromArray((Object[]) proj)));
    return projs;

  }


  private static Project readProject(APIClientConnection conn, APIRequest req) throws APIException {
    ProjectDBO proj = Project.readDBO(req);
    return(proj != null) ? new Project(conn, proj) : null;
  }


  /**
   * Returns null without a "project.DBO" array. Steps are replaced only when "step.LIST" is
   * present, so a reply without it keeps whatever steps fromArray produced.
   */
  private static ProjectDBO readDBO(APIRequest resp) throws APIException {
    Object[] array = resp.getArray("project.DBO");
    if(array == null) return null;
    ProjectDBO project = new ProjectDBO().fromArray(array);

    Object[] list = resp.getArray("step.LIST");
    if(list == null) return project;

    List<StepDBO> steps = new ArrayList<StepDBO>(list.length);
    for(Object step : list) steps.add(new StepDBO().fromArray((Object[]) step));
    project.setSteps(steps);
    return project;
  }


  private void writeDBO(boolean withChildSteps) throws IOException {
    conn.writeEntry("project.DBO", project);

    List<StepDBO> steps = project.getSteps();
    // Steps go out only for create and only when there is at least one, so an empty or null list
    // sends no step.LIST entry.
    if(withChildSteps && steps != null && steps.size() > 0) conn.writeEntry("step.LIST", steps);
  }


  // Getters / Checkers

  boolean isLive() { return project.isLive(); }


  public APIClientConnection getConnection() { return conn; }


  public String getUuid() { return project.getUuid(); }


  public boolean getActive() { return project.getActive(); }


  public String getBuildClass() {
    // The DBO holds the class's uuid; its name is looked up, and the lookup's checked failures
    // are rethrown unchecked, as a getter cannot declare them.
    if(TextUtils.isEmpty(project.getBuildClassUuid())) return null;
    try {
      BuildClass buildClass = BuildClass.findByUuid(conn, project.getBuildClassUuid());
      return (buildClass != null) ? buildClass.getName() : null;
    } catch(IOException ioe) { throw APIException.unexpected(ioe).wrap(); }
    catch(ServiceException se) { throw se.wrap(); }
  }


  /**
   * The legacy-id getters look up the uuid stored in the DBO. Their result for an unset uuid
   * depends on LegacyIdMap.
   */
  public int getEnvironmentId() { return LegacyIdMap.getInstance().getLegacyIdByUuid(project.getEnvironmentUuid()); }


  public int getRunLimit() { return project.getRunLimit(); }


  public int getFailChainId() { return LegacyIdMap.getInstance().getLegacyIdByUuid(project.getFailChainUuid()); }


  /**
   * @deprecated Always returns null: the project has no geo.
   */
  @Deprecated
  public String getGeoId() { return null; }


  public int getFailNotify() { return project.getFailNotify(); }


  public int getLevel() { return project.getLevel(); }


  public int getMaxThread() { return project.getMaxThread(); }


  public String getName() { return project.getName(); }


  public int getPassChainId() { return LegacyIdMap.getInstance().getLegacyIdByUuid(project.getPassChainUuid()); }


  public int getPassNotify() { return project.getPassNotify(); }


  /**
   * Used by the fire overloads that take a legacy project id.
   */
  public int getProjectId() { return LegacyIdMap.getInstance().getLegacyIdByUuid(project.getUuid()); }


  /**
   * Unlike the other *Id getters, the selector value is returned as stored, with no legacy-id
   * mapping.
   */
  public String getSelectorId() { return project.getSelectorUuid(); }


  public int getStartNotify() { return project.getStartNotify(); }


  public boolean getSticky() { return project.getSticky(); }


  public String getTag() { return project.getTag(); }


  public int getTagSync() { return LegacyIdMap.getInstance().getLegacyIdByUuid(project.getTagSyncUuid()); }


  public void setActive(boolean active) { project.setActive(active); }


  /**
   * Looks the name up on the server right away. IO and service failures are rethrown unchecked, as
   * in getBuildClass.
   */
  public void setBuildClass(String buildClassName) {
    try {
      BuildClass buildClass = BuildClass.findByName(conn, buildClassName);
      // An unknown class name throws unchecked instead of clearing the class uuid.
      if(buildClass == null) throw APIException.invalid("Class", "Name").wrap();
      project.setBuildClassUuid(buildClass.getUuid());
    } catch(IOException ioe) { throw APIException.unexpected(ioe).wrap(); }
    catch(ServiceException se) { throw se.wrap(); }
  }


  /**
   * Maps the legacy id to a uuid through LegacyIdMap. Like the other setters it changes only the
   * local DBO.
   */
  public void setEnvironmentId(int environmentId) { project.setEnvironmentUuid(LegacyIdMap.getInstance().getUuidByLegacyId(environmentId)); }


  public void setRunLimit(int newRunLimit) { project.setRunLimit(newRunLimit); }


  public void setFailChainId(int newChain) { project.setFailChainUuid(LegacyIdMap.getInstance().getUuidByLegacyId(newChain)); }


  /**
   * @deprecated Ignored: the project has no geo.
   */
  @Deprecated
  public void setGeoId(String newGeoId) { }


  public void setFailNotify(int notify) { project.setFailNotify(notify); }


  public void setLevel(int level) { project.setLevel(level); }


  public void setMaxThread(int maxThread) { project.setMaxThread(maxThread); }


  public void setName(String name) { project.setName(name); }


  public void setPassChainId(int newChain) { project.setPassChainUuid(LegacyIdMap.getInstance().getUuidByLegacyId(newChain)); }


  public void setPassNotify(int notify) { project.setPassNotify(notify); }


  /**
   * Stored as given, with no mapping, matching getSelectorId.
   */
  public void setSelectorId(String selectorId) { project.setSelectorUuid(selectorId); }


  public void setStartNotify(int notify) { project.setStartNotify(notify); }


  public void setSticky(boolean sticky) { project.setSticky(sticky); }


  public void setTag(String tag) { project.setTag(tag); }


  public void setTagSync(int tagSync) { project.setTagSyncUuid(LegacyIdMap.getInstance().getUuidByLegacyId(tagSync)); }



  // Step Accessors and Mutators

  public List<Step> getSteps() {
    // Builds new Step wrappers on each call, and they share the project's StepDBOs, so changes
    // through them reach this project's list.
    return transmuteStepObjects(project.getSteps());
  }


  public Step getStep(String stepUid) {
    StepDBO dbo = project.getStep(stepUid);
    return(dbo != null) ? new Step(conn, this, dbo) : null;
  }


  public Step getStep(int index) {
    StepDBO dbo = project.getStep(index);
    return(dbo != null) ? new Step(conn, this, dbo) : null;
  }


  /**
   * The step is added to the local list before anything is sent, so if create() throws, the step
   * stays listed. stepInList keeps the DBO that is in the list. After create(), newStep.step's
   * fields are copied into it, so even if create() gives the step a new DBO, the listed one still
   * gets the server's values.
   */
  public void addStep(Step newStep) throws IOException, ServiceException {
    newStep.setParent(this);
    project.addStep(newStep.step);
    if(project.isLive()) {
      StepDBO stepInList = newStep.step;
      newStep.create();
      stepInList.fromArray(newStep.step.toArray());
    }
  }


  public void addStep(Step newStep, int index) throws IOException, ServiceException {
    newStep.setParent(this);
    project.addStep(newStep.step, index);
    if(project.isLive()) {
      StepDBO stepInList = newStep.step;
      newStep.create();
      stepInList.fromArray(newStep.step.toArray());
    }
  }


  /**
   * Server first, then local: if the call fails, the local order is unchanged. toIndex is clamped
   * to the last index. For example, with 4 steps, moveStep(0, 9) moves step 0 to index 3, and
   * moveStep(2, 2) returns without any request.
   */
  public void moveStep(int fromIndex, int toIndex) throws IOException, ServiceException {
    List<StepDBO> steps = project.getSteps();
    if(steps == null || fromIndex < 0 || fromIndex >= steps.size()) throw APIException.badIndex(fromIndex);
    if(toIndex < 0) throw APIException.badIndex(toIndex);
    if(toIndex >= steps.size()) toIndex = steps.size() - 1;
    if(fromIndex == toIndex) return;

    if(project.isLive()) {
      conn.request(APIConstants.COMMAND_STEP_MOVE_STEP);
      StepDBO dbo = project.getStep(fromIndex);
      conn.writeEntry("step.uuid", dbo.getUuid());
      conn.writeEntry("step.project.uuid", getUuid());
      conn.writeEntry("step.from.index", fromIndex);
      conn.writeEntry("step.to.index", toIndex);
      conn.call();
    }
    project.moveStep(fromIndex, toIndex);
  }


  /**
   * toIndex may equal the size, which appends the copy. For example, with 4 steps, copyStep(1, 9)
   * becomes copyStep(1, 4). When the project is not live, newStepUid stays null and the local copy
   * gets no server uuid.
   */
  public void copyStep(int fromIndex, int toIndex) throws IOException, ServiceException {
    List<StepDBO> steps = project.getSteps();
    if(steps == null || fromIndex < 0 || fromIndex >= steps.size()) throw APIException.badIndex(fromIndex);
    if(toIndex < 0) throw APIException.badIndex(toIndex);
    // A copy may be appended at the end of the list, so clamp to the list size.
    if(toIndex > steps.size()) toIndex = steps.size();

    String newStepUid = null;
    if(project.isLive()) {
      conn.request(APIConstants.COMMAND_STEP_COPY_STEP);
      StepDBO dbo = project.getStep(fromIndex);
      conn.writeEntry("step.uuid", dbo.getUuid());
      conn.writeEntry("step.project.uuid", getUuid());
      conn.writeEntry("step.from.index", fromIndex);
      conn.writeEntry("step.to.index", toIndex);
      newStepUid = conn.call().getString("step.uuid");
    }

    project.copyStep(fromIndex, toIndex, newStepUid);
  }


  public void removeStep(int index) throws IOException, ServiceException {
    List<StepDBO> steps = project.getSteps();
    if(steps == null || index < 0 || index >= steps.size()) throw APIException.badIndex(index);
    // The server delete happens first, so a failed delete leaves the local list intact.
    if(project.isLive()) Step.delete(conn, project.getStep(index).getUuid());
    project.removeStep(index);
  }


  public void removeStep(String stepUid) throws IOException, ServiceException {
    StepDBO step = project.getStep(stepUid);
    // An unknown uid throws before any server request, and the local list is unchanged.
    if(step == null) throw APIException.invalid("Step", "ID");
    if(project.isLive()) Step.delete(conn, stepUid);
    project.removeStep(stepUid);
  }


  // Internal Utilities

  private List<Step> transmuteStepObjects(List<StepDBO> dbos) {
    // A null step list gives null and an empty one gives an empty list. Each StepDBO gets a new
    // Step wrapper.
    if(dbos == null) return null;
    ArrayList<Step> steps = new ArrayList<Step>();
    for(StepDBO dbo : dbos) steps.add(new Step(conn, this, dbo));
    return steps;
  }


}
