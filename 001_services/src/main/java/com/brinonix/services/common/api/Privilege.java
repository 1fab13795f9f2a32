/*
 * Defines the named privileges as static instances of an ExtensibleEnum subclass, so the set is
 * not closed the way a Java enum is. Each constant is created when the class is initialized,
 * passing its own field name as its string name. The same private constructor backs
 * registerPrivilege, which adds further instances at run time. valueOf, values and lookup all hand
 * the class token to static helpers on ExtensibleEnum. Of those three, only lookup turns an
 * unresolved name into an APIException.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.util.enums.ExtensibleEnum;

public class Privilege extends ExtensibleEnum<Privilege> {
    /**
     * Fixed stream identifier for Java serialization, so serialized privileges stay readable as
     * long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Class token passed to every ExtensibleEnum helper below, so they all resolve against this
     * subclass.
     */
    public static final Class<Privilege> CLASS = Privilege.class;
    
    /**
     * Each string argument repeats its field name exactly, so a name looked up as text matches the
     * field it came from; keep the two identical when adding one. Constants are built in textual
     * order during class initialization.
     */
    public static final Privilege    ActivateProject = new Privilege("ActivateProject")
    ,   ActivateSched = new Privilege("ActivateSched")
    ,   ActivateServer = new Privilege("ActivateServer")
    ,   AddAccess = new Privilege("AddAccess")
    ,   AddAccessMember = new Privilege("AddAccessMember")
    ;
    @Deprecated public static final Privilege AddCheckpoint = new Privilege("AddCheckpoint");
    public static final Privilege    AddClass = new Privilege("AddClass")
    ,   AddCollector = new Privilege("AddCollector")
    ,   AddEnvGroup = new Privilege("AddEnvGroup")
    ,   AddEnvGroupValue = new Privilege("AddEnvGroupValue")
    ,   AddFilterSet = new Privilege("AddFilterSet")
    ,   AddFilterSetEntry = new Privilege("AddFilterSetEntry")
    ,   AddInterface = new Privilege("AddInterface")
    ,   AddLDAP = new Privilege("AddLDAP")
    ,   AddLevel = new Privilege("AddLevel")
    ,   AddLink = new Privilege("AddLink")
    ,   AddNote = new Privilege("AddNote")
    ,   AddProject = new Privilege("AddProject")
    ,   AddProjectReg = new Privilege("AddProjectReg")
    ,   AddProjectStep = new Privilege("AddProjectStep")
    ,   AddProjectTagVar = new Privilege("AddProjectTagVar")
    ,   AddSchedule = new Privilege("AddSchedule")
    ,   AddSelector = new Privilege("AddSelector")
    ,   AddServer = new Privilege("AddServer")
    ,   AddServerAuth = new Privilege("AddServerAuth")
    ;
    /**
     * The source module and source server privileges stay as separate deprecated declarations for
     * the same reason, so existing references still compile but draw a warning.
     */
    @Deprecated public static final Privilege AddSourceModule = new Privilege("AddSourceModule");
    @Deprecated public static final Privilege AddSourceServer = new Privilege("AddSourceServer");
    public static final Privilege    AddTemplate = new Privilege("AddTemplate")
    ;
    @Deprecated public static final Privilege AddTimeZones = new Privilege("AddTimeZones");
    public static final Privilege    AddUser = new Privilege("AddUser")
    ,   AddView = new Privilege("AddView")
    ;
    @Deprecated public static final Privilege AddViewEntry = new Privilege("AddViewEntry");
    public static final Privilege    CancelRunning = new Privilege("CancelRunning")
    ,   CancelStep = new Privilege("CancelStep")
    ,   ChangeBuildClass = new Privilege("ChangeBuildClass")
    ,   ClobberProject = new Privilege("ClobberProject")
    ;
    @Deprecated public static final Privilege CloneBuild = new Privilege("CloneBuild");
    @Deprecated public static final Privilege ConfigurePublicXML = new Privilege("ConfigurePublicXML");
    public static final Privilege    DeleteAccess = new Privilege("DeleteAccess")
    ,   DeleteAccessMember = new Privilege("DeleteAccessMember")
    ,   DeleteBuildWaiting = new Privilege("DeleteBuildWaiting")
    ;
    @Deprecated public static final Privilege DeleteChange = new Privilege("DeleteChange");
    @Deprecated public static final Privilege DeleteCheckpoint = new Privilege("DeleteCheckpoint");
    public static final Privilege    DeleteClass = new Privilege("DeleteClass")
    ,   DeleteCollector = new Privilege("DeleteCollector")
    ,   DeleteEnvGroup = new Privilege("DeleteEnvGroup")
    ,   DeleteEnvGroupValue = new Privilege("DeleteEnvGroupValue")
    ,   DeleteFilterSet = new Privilege("DeleteFilterSet")
    ,   DeleteFilterSetEntry = new Privilege("DeleteFilterSetEntry")
    ;
    @Deprecated public static final Privilege DeleteGeo = new Privilege("DeleteGeo");
    /**
     * DeleteLDAP, with AddLDAP above and UpdateLDAP below, has no Permission constant of the same
     * name, so only this class can represent it.
     */
    public static final Privilege    DeleteInterface = new Privilege("DeleteInterface")
    ,   DeleteLDAP = new Privilege("DeleteLDAP")
    ,   DeleteLink = new Privilege("DeleteLink")
    ,   DeleteNote = new Privilege("DeleteNote")
    ,   DeleteProject = new Privilege("DeleteProject")
    ,   DeleteProjectStep = new Privilege("DeleteProjectStep")
    ,   DeleteProjectTagVar = new Privilege("DeleteProjectTagVar")
    ,   DeletePublicReports = new Privilege("DeletePublicReports")
    ;
    @Deprecated public static final Privilege DeletePublicXML = new Privilege("DeletePublicXML");
    public static final Privilege    DeleteSchedule = new Privilege("DeleteSchedule")
    ,   DeleteSelector = new Privilege("DeleteSelector")
    ,   DeleteServer = new Privilege("DeleteServer")
    ,   DeleteServerAuth = new Privilege("DeleteServerAuth")
    ;
    @Deprecated public static final Privilege DeleteSourceModule = new Privilege("DeleteSourceModule");
    @Deprecated public static final Privilege DeleteSourceServer = new Privilege("DeleteSourceServer");
    public static final Privilege    DeleteTemplate = new Privilege("DeleteTemplate")
    ;
    @Deprecated public static final Privilege DeleteTimeZones = new Privilege("DeleteTimeZones");
    public static final Privilege    DeleteUser = new Privilege("DeleteUser")
    ,   DeleteView = new Privilege("DeleteView")
    ;
    @Deprecated public static final Privilege DeleteViewEntry = new Privilege("DeleteViewEntry");
    public static final Privilege    DelProjectReg = new Privilege("DelProjectReg")
    ,   DeselectSteps = new Privilege("DeselectSteps")
    ,   EditCollector = new Privilege("EditCollector")
    ,   EditEnvValue = new Privilege("EditEnvValue")
    ,   EditFilterSetEntry = new Privilege("EditFilterSetEntry")
    ,   EditHiddenTags = new Privilege("EditHiddenTags")
    ,   EditInterface = new Privilege("EditInterface")
    ,   EditLevel = new Privilege("EditLevel")
    ,   EditProjectReg = new Privilege("EditProjectReg")
    ,   EditProjectTagVar = new Privilege("EditProjectTagVar")
    ,   EditPublicReports = new Privilege("EditPublicReports")
    ,   EditSchedule = new Privilege("EditSchedule")
    ,   EditSecurity = new Privilege("EditSecurity")
    ,   EditSelector = new Privilege("EditSelector")
    ,   EditServer = new Privilege("EditServer")
    ,   EditServerAuth = new Privilege("EditServerAuth")
    ;
    @Deprecated public static final Privilege EditSourceServer = new Privilege("EditSourceServer");
    public static final Privilege    EditStartTagVars = new Privilege("EditStartTagVars")
    ;
    @Deprecated public static final Privilege EditTimeZones = new Privilege("EditTimeZones");
    /**
     * ImportProject and ImportAsAdmin in this run likewise exist only here and not in Permission.
     */
    public static final Privilege    ExecServerAuthPerm = new Privilege("ExecServerAuthPerm")
    ,   ExecStepPerm = new Privilege("ExecStepPerm")
    ,   ExpireUserPasswords = new Privilege("ExpireUserPasswords")
    ,   ExportProject = new Privilege("ExportProject")
    ,   ImportAsUser = new Privilege("ImportAsUser")
    ,   ImportProject = new Privilege("ImportProject")
    ,   ImportAsAdmin = new Privilege("ImportAsAdmin")
    ,   LockBuild = new Privilege("LockBuild")
    ;
    @Deprecated public static final Privilege MakeRelease = new Privilege("MakeRelease");
    public static final Privilege    ModifyEnvGroup = new Privilege("ModifyEnvGroup")
    ,   MoveEnvValue = new Privilege("MoveEnvValue")
    ,   MoveProjectStep = new Privilege("MoveProjectStep")
    ,   PauseStep = new Privilege("PauseStep")
    ,   PurgeBuild = new Privilege("PurgeBuild")
    ,   ReadPublicReports = new Privilege("ReadPublicReports")
    ;
    @Deprecated public static final Privilege RenamePublicXML = new Privilege("RenamePublicXML");
    public static final Privilege    ResetServerUse = new Privilege("ResetServerUse")
    ,   RestartBuild = new Privilege("RestartBuild")
    ;
    @Deprecated public static final Privilege RestoreCheckpoint = new Privilege("RestoreCheckpoint");
    public static final Privilege    RunBuild = new Privilege("RunBuild")
    ,   RunStep = new Privilege("RunStep")
    ;
    @Deprecated public static final Privilege SaveGeo = new Privilege("SaveGeo");
    public static final Privilege    SavePublicReports = new Privilege("SavePublicReports")
    ;
    @Deprecated public static final Privilege SavePublicXML = new Privilege("SavePublicXML");
    /**
     * ViewAllAudits in this run is the last of the names with no Permission counterpart.
     */
    public static final Privilege    SetState = new Privilege("SetState")
    ,   SnapshotCanSetDefault = new Privilege("SnapshotCanSetDefault")
    ,   SnapshotCanCreateSnapshot = new Privilege("SnapshotCanCreateSnapshot")
    ,   SwitchUser = new Privilege("SwitchUser")
    ,   ToggleDefGroup = new Privilege("ToggleDefGroup")
    ,   ToggleLink = new Privilege("ToggleLink")
    ,   UnlockBuild = new Privilege("UnlockBuild")
    ,   UpdateAccessMember = new Privilege("UpdateAccessMember")
    ,   UpdateClass = new Privilege("UpdateClass")
    ,   UpdateLDAP = new Privilege("UpdateLDAP")
    ,   UpdatePermMember = new Privilege("UpdatePermMember")
    ,   UpdateProject = new Privilege("UpdateProject")
    ,   UpdateProjectStep = new Privilege("UpdateProjectStep")
    ,   UpdateSysconfig = new Privilege("UpdateSysconfig")
    ,   UpdateTemplate = new Privilege("UpdateTemplate")
    ,   UpdateUser = new Privilege("UpdateUser")
    ,   ViewAllAudits = new Privilege("ViewAllAudits")
    ,   ViewLog = new Privilege("ViewLog")

    ;

    /**
     * Private, so new instances come only from the static fields and from registerPrivilege; the
     * name goes straight to the ExtensibleEnum constructor.
     */
    private Privilege(String name) {
        super(name);
    }

    /**
     * Mirrors the static valueOf of a Java enum. Unlike lookup, it has no null check, so whatever
     * ExtensibleEnum.valueOf returns for an unknown name reaches the caller unchanged.
     */
    public static Privilege valueOf(String name) {
        return ExtensibleEnum.valueOf(CLASS, name);
    }

    /**
     * Mirrors enum values(); the contents and order of the array come from ExtensibleEnum.values
     * for this class token.
     */
    public static Privilege[] values() {
        return ExtensibleEnum.values(CLASS);
    }

    /**
     * Being static and synchronized, this locks the Privilege class object, so concurrent
     * registrations run the constructor one at a time. Each call builds a fresh instance and
     * checks for no existing one first, so any handling of a repeated name rests with the base
     * constructor.
     */
    public static synchronized Privilege registerPrivilege(String name) {
        return new Privilege(name);
    }

    /**
     * Resolves the name through ExtensibleEnum.lookup and never returns null: a resolved name such
     * as "RunBuild" comes back as its instance. For a name the helper cannot resolve, such as
     * "NoSuch", the helper returns null and this method throws instead.
     */
    public static Privilege lookup(String permName) throws APIException {
        Privilege priv = ExtensibleEnum.lookup(CLASS, permName);
        if (priv == null) {

            // Unlike Permission.lookup, the exception is built from the name that was passed in.
            throw APIException.badExtensibleEnum(CLASS, permName);
        }
        return priv;

    }
}
