/*
 * Holds a Reflection record keyed by the UUID kept in UUIDKeyedDBObject. It links to a build, a
 * file store, a step and a project, and carries a directory and command for before and after.
 * Callers fill it through the setters or fromArray and read it back through the getters or
 * toArray. Both array paths share one ten-slot positional layout, and the Version argument is
 * ignored, so every version gets that same layout.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * DBO representing a "Reflection" object definition.
 */
public final class ReflectionDBO extends UUIDKeyedDBObject<ReflectionDBO>
{
	// """""""""""""""""""""""""""""" Constants """""""""""""""""""""""""""""""

	public static final String TYPE_KEY = "Reflection";

	// """""""""""""""""""""""""""""" Inherited """"""""""""""""""""""""""""""""

	@Override
	public String getTypeKey()
	{
		return TYPE_KEY;
	}

	@Override
	public boolean isLive()
	{
		// A record counts as live only once getUuid() passes the TextUtils.isEmpty test; this is
		// stricter than a plain null check.
		return !TextUtils.isEmpty(getUuid());
	}

	@Override
	public String toString()
	{
		return new StringBuilder(getClass().getSimpleName()).append("[uuid=").append(getUuid()).append(",buildUuid=").append(
				getBuildUuid()).append(",fileStoreUuid=" + getFileStoreUuid()).append(",stepUuid=" + getStepUuid()).append(
				",projectUuid=" + getProjectUuid()).append(",preDir=" + getPreDir()).append(",preCommand" + getPreCommand()).append(
				",postDir=" + getPostDir()).append(",postCommand=" + getPostCommand()).append(']').toString();
	}

	// """""""""""""""""""""""""""""" Properties """""""""""""""""""""""""""""""

	private String buildUuid = null;
	private String fileStoreUuid = null;
	private String stepUuid = null;
	private String projectUuid = null;
	private String preDir = null;
	private String preCommand = null;
	private String postDir = null;
	private String postCommand = null;

	public String getBuildUuid()
	{
		return buildUuid;
	}

	public String getFileStoreUuid()
	{
		return fileStoreUuid;
	}

	public String getPostDir()
	{
		return postDir;
	}

	public String getPostCommand()
	{
		return postCommand;
	}

	public String getPreCommand()
	{
		return preCommand;
	}

	public String getPreDir()
	{
		return preDir;
	}

	public String getProjectUuid()
	{
		return projectUuid;
	}

	public String getStepUuid()
	{
		return stepUuid;
	}

	public void setBuildUuid(String newBuildUuid)
	{
		buildUuid = newBuildUuid;
	}

	public void setFileStoreUuid(String newFileStoreUuid)
	{
		fileStoreUuid = newFileStoreUuid;
	}

	public void setProjectUuid(String newProjectUuid)
	{
		projectUuid = newProjectUuid;
	}

	public void setStepUuid(String newStepUuid)
	{
		stepUuid = newStepUuid;
	}

	public void setPreDir(String newPreDir)
	{
		preDir = newPreDir;
	}

	public void setPreCommand(String newPreCommand)
	{
		preCommand = newPreCommand;
	}

	public void setPostDir(String newPostDir)
	{
		postDir = newPostDir;
	}

	public void setPostCommand(String newPostCommand)
	{
		postCommand = newPostCommand;
	}

	// """""""""""""""""""""""""""""" API """""""""""""""""""""""""""""""""""""
	//
	// ~~~~~~~~~~ External Data ~~~~~~~~~~

	private Object[] toArrayV1()
	{
		// Slot order is uuid, buildUuid, fileStoreUuid, stepUuid, a slot 4 that is always null,
		// projectUuid, preDir, preCommand, postDir, postCommand. fromArrayV1 reads the same
		// positions, so reordering here means changing both methods.
		return new Object[] { getUuid(), getBuildUuid(), getFileStoreUuid(), getStepUuid(), null, getProjectUuid(), getPreDir(),
				getPreCommand(), getPostDir(), getPostCommand() };
	}

	private ReflectionDBO fromArrayV1(Object[] data) throws APIException
	{
		// The length 10 given to checkArray must match the number of slots toArrayV1 writes, and
		// the check runs before any slot is read.
		checkArray(10, data);
		// Each slot is converted with the field's current value as the second argument to
		// TextUtils.toString, where the report DBOs pass null instead.
		setUuid(TextUtils.toString(data[0], getUuid()));
		setBuildUuid(TextUtils.toString(data[1], getBuildUuid()));
		setFileStoreUuid(TextUtils.toString(data[2], getFileStoreUuid()));
		setStepUuid(TextUtils.toString(data[3], getStepUuid()));
		// data[4] is not read
		setProjectUuid(TextUtils.toString(data[5], getProjectUuid()));
		setPreDir(TextUtils.toString(data[6], getPreDir()));
		setPreCommand(TextUtils.toString(data[7], getPreCommand()));
		setPostDir(TextUtils.toString(data[8], getPostDir()));
		setPostCommand(TextUtils.toString(data[9], getPostCommand()));
		// Returns the receiver itself, updated in place, so the call can be chained.
		return this;
	}

	public Object[] toArray()
	{
		return toArrayV1();
	}

	public Object[] toArray(Version version) throws APIException
	{
		// version is not consulted; the V1 layout is the only one built here.
		return toArrayV1();
	}

	public ReflectionDBO fromArray(Object[] data) throws APIException
	{
		return fromArrayV1(data);
	}

	public ReflectionDBO fromArray(Object[] data, Version version) throws APIException
	{
		return fromArrayV1(data);
	}

}
