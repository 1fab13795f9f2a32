/*
 * Deprecated, fixed set of permission names, kept alongside the extensible Privilege type that
 * covers the same names. The constants are plain enum values with no data of their own. lookup
 * turns a name into a constant through TextUtils.toEnum and reports an unknown name as an
 * APIException.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.text.TextUtils;

/**
 * Deprecated interface for checking permissions.  Instead, use:
 *
 * @see Privilege
 *
 * For privileges required when calling a method, see the server documentation.
 *
 */
@Deprecated
public enum Permission {
    /**
     * The declared names are exactly the strings lookup can match, and declaration order fixes
     * each constant's ordinal, so inserting a constant shifts the ordinals of every constant after
     * it.
     */
    ActivateProject,
    ActivateSched,
    ActivateServer,
    AddAccess,
    AddAccessMember,
    AddCheckpoint,
    AddClass,
    AddCollector,
    AddEnvGroup,
    AddEnvGroupValue,
    AddFilterSet,
    AddFilterSetEntry,
    AddInterface,
    AddLevel,
    AddLink,
    AddNote,
    AddProject,
    AddProjectReg,
    AddProjectStep,
    AddProjectTagVar,
    AddSchedule,
    AddSelector,
    AddServer,
    AddServerAuth,
    AddSourceModule,
    AddSourceServer,
    AddTemplate,
    AddTimeZones,
    AddUser,
    AddView,
    AddViewEntry,
    CancelRunning,
    CancelStep,
    ChangeBuildClass,
    ClobberProject,
    CloneBuild,
    ConfigurePublicXML,
    DeleteAccess,
    DeleteAccessMember,
    DeleteBuildWaiting,
    DeleteChange,
    DeleteCheckpoint,
    DeleteClass,
    DeleteCollector,
    DeleteEnvGroup,
    DeleteEnvGroupValue,
    DeleteFilterSet,
    DeleteFilterSetEntry,
    DeleteGeo,
    DeleteInterface,
    DeleteLink,
    DeleteNote,
    DeleteProject,
    DeleteProjectStep,
    DeleteProjectTagVar,
    DeletePublicReports,
    DeletePublicXML,
    DeleteSchedule,
    DeleteSelector,
    DeleteServer,
    DeleteServerAuth,
    DeleteSourceModule,
    DeleteSourceServer,
    DeleteTemplate,
    DeleteTimeZones,
    DeleteUser,
    DeleteView,
    DeleteViewEntry,
    DelProjectReg,
    DeselectSteps,
    EditCollector,
    EditEnvValue,
    EditFilterSetEntry,
    EditHiddenTags,
    EditInterface,
    EditLevel,
    EditProjectReg,
    EditProjectTagVar,
    EditPublicReports,
    EditSchedule,
    EditSecurity,
    EditSelector,
    EditServer,
    EditServerAuth,
    EditSourceServer,
    EditStartTagVars,
    EditTimeZones,
    ExecServerAuthPerm,
    ExecStepPerm,
    ExpireUserPasswords,
    ExportProject,
    ImportAsAdmin,
    ImportAsUser,
    ImportProject,
    LockBuild,
    MakeRelease,
    ModifyEnvGroup,
    MoveEnvValue,
    MoveProjectStep,
    PauseStep,
    PurgeBuild,
    ReadPublicReports,
    RenamePublicXML,
    ResetServerUse,
    RestartBuild,
    RestoreCheckpoint,
    RunBuild,
    RunStep,
    SetState,
    SaveGeo,
    SavePublicReports,
    SavePublicXML,
    SnapshotCanSetDefault,
    SnapshotCanCreateSnapshot,
    SwitchUser,
    ToggleDefGroup,
    ToggleLink,
    UnlockBuild,
    UpdateAccessMember,
    UpdateClass,
    UpdatePermMember,
    UpdateProject,
    UpdateProjectStep,
    UpdateSysconfig,
    UpdateTemplate,
    UpdateUser,
    ViewLog;

    /**
     * The class literal passed both to TextUtils.toEnum and to APIException.badEnum.
     */
    @Deprecated
    public static final Class<Permission> CLASS = Permission.class;

    /**
     * Converts a name through TextUtils.toEnum and throws when the result is null. The error is
     * built with the literal text "(null)", not with permName, so it does not carry the name that
     * failed.
     */
    @Deprecated
    public static Permission lookup(String permName) throws APIException {
        Permission perm = TextUtils.toEnum(CLASS, permName);
        if (perm == null)
            throw APIException.badEnum(CLASS, "(null)");
        return perm;
    }
}
