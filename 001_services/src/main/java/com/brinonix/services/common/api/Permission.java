/*
 * A deprecated, fixed enum of permission names, one constant per guarded operation, with a static
 * lookup that turns a name string into a constant. Privilege declares the same names as objects
 * built by its own constructor. It also defines AddLDAP, DeleteLDAP, ImportProject, ImportAsAdmin,
 * UpdateLDAP and ViewAllAudits, which have no constant here.
 */
package com.brinonix.services.common.api;

import com.brinonix.services.common.text.TextUtils;

/**
 * @deprecated Use a lookup on {@link Privilege} with a String, instead.
 *
 */
@Deprecated
public enum Permission {
    /**
     * Constants are listed mostly alphabetically; ordinal() and values() follow this order, so
     * inserting a constant mid-list shifts the ordinals of every constant after it.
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
    ImportAsUser,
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
    ViewLog,

    /**
     * The semicolon ends the constant list so the field and method below can be declared; the
     * trailing comma before it is legal Java.
     */
    ;
    
    /**
     * The class token is shared by the lookup call and its error path, so both name the same type.
     */
    @Deprecated public static final Class<Permission> CLASS = Permission.class;
    
    /**
     * Delegates parsing to TextUtils.toEnum and turns a null result into an APIException, so
     * callers get either a constant or an exception, never null. The exception is built from the
     * literal "(null)", not from permName, so its text does not show which name was given.
     */
    @Deprecated public static Permission lookup(String permName) throws APIException {
        Permission perm = TextUtils.toEnum(CLASS, permName);
        if (perm == null) {
            throw APIException.badEnum(CLASS, "(null)");
        }
        return perm;
    }
    
}
