package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * The Scope metadata object sets up the linkage between a specific project
 * on a specific environment and the interface adaptor responsible for
 * managing it.<p>
 * 
 * This is a DBObject instance that only understands its V1 array format.
 */
public final class ScopeDBO extends UUIDKeyedDBObject<ScopeDBO> implements Cloneable, Diffable<ScopeDBO> {

	/**
	 * Audit key used under the label "ixDebug".
	 */
	public static final String AUDIT_KEY_DEBUG_MODE = "ixDebug";
	
	public static final String TYPE_KEY = "Link";

	@Override public String getTypeKey() { return TYPE_KEY; }
	
	@Override
	public boolean isLive() {
		return !TextUtils.isEmpty(getUuid());
	}

	public enum Active {
		DEBUG('D'), NO('N'), YES('Y');

		public static final Class<Active> CLASS = Active.class;

		public final char code;
		
		private Active(char code) {
			this.code = code;
		}

		/**
		 * Any character other than D, N or Y maps to DEBUG, not to NO.
		 */
		public static Active fromDB(char c) {
			switch ( c ) {
			case 'D': return DEBUG;
			case 'N': return NO;
			case 'Y': return YES;
			default:  return DEBUG;
			}
		}
		
		/**
		 * There is no String or Integer special-casing here; conversion is left entirely to
		 * TextUtils.toEnum. A null result is dropped by setActive, so the previous value stays.
		 */
		public static Active fromObject(Object o) throws APIException {
			return TextUtils.toEnum(CLASS, o);
		}
	}
	
	/**
	 * The project and environment start as null, while the interface UUID, name and status start
	 * as empty strings; callers comparing against "not set" must allow for both.
	 */
	private String projectUuid = null;
	private Active active = Active.YES;
	private int stamp = 0;
	private String status = "";
	private String interfaceUuid = "";
	private String name = "";
	private String environmentUuid = null;

	/**
	 * Fetches this scope's "active" status, a field indicating whether
	 * or not this scope is live, or in debug mode.
	 * @return Returns this scope's "active" status.
	 */
	public Active getActive() {
		return active;
	}

	/**
	 * Returns the metadata object's interface uuid field, which indicates the
	 * interface bridging the link between a project/environment
	 * @return Returns the metadata object's interface uuid field.
	 */
	public String getInterfaceUuid() {
		return interfaceUuid;
	}

	/**
	 * Returns the environment associated with this project scope
	 * @return a UUID string identifying the environment associated with this project scope
	 */
	public String getEnvironmentUuid() {
		return environmentUuid;
	}
	
	/**
	 * Returns the metadata object's name field.
	 * @return a string containing the metadata object's name field.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns this project-scope's project UUID, detailing the project
	 * that this scope's environment is managing.
	 * @return This project-scope's project UUID.
	 */
	public String getProjectUuid() {
		return projectUuid;
	}

	/**
	 * Get the stamp of this scope
	 * @return Returns the stamp of this scope
	 */
	public int getStamp() {
		return stamp;
	}

	/**
	 * Fetches the metadata object's status field.
	 * @return A string representing this object's status field.
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Assigns the "active" status of this metadata object; null is ignored.
	 * 
	 * @param active The new active status for this metadata object.
	 */
	public void setActive(Active active) {
		if (active != null)
			this.active = active;
	}
	
	/**
	 * Update the interface uuid field of this object
	 * 
	 * @param interfaceUuid the new interface uuid
	 */
	public void setInterfaceUuid(String interfaceUuid) {
		this.interfaceUuid = interfaceUuid;
	}

	/**
	 * Sets the environment associated with this project scope
	 * 
	 * @param newEnvironmentUuid a UUID string identifying the new environment
	 */
	public void setEnvironmentUuid(String newEnvironmentUuid) {
		this.environmentUuid = newEnvironmentUuid;
	}
	
	/**
	 * Renames this object
	 * 
	 * @param name The new name for this object.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reassigns the project UUID of this object
	 * 
	 * @param newProjectUuid The new project UUID of the object
	 */
	public void setProjectUuid(String newProjectUuid) {
		this.projectUuid = newProjectUuid;
	}

	/**
	 * Change the stamp of this scope
	 * @param stamp new stamp value
	 */
	public void setStamp(int stamp) {
		this.stamp = stamp;
	}
	
	/**
	 * Update the status of this object.
	 * 
	 * @param status The new status of the object
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Throws an API Exception if the scope uuid is null or empty
	 * 
	 * @param scopeUuid the uuid to check
	 * @throws APIException thrown if sanity check test failed
	 */
	public static void sanityCheckUuid(String scopeUuid) throws APIException {
		if (TextUtils.isEmpty(scopeUuid))
			throw APIException.invalid(TYPE_KEY, "UUID");
	}
	
	/**
	 * Make sure a given name field isn't null or empty
	 * 
	 * @param name Name of scope to check
	 * @throws APIException thrown if sanity check failed
	 */
	public static void sanityCheckName(String name) throws APIException {
		if (TextUtils.isEmpty(name))
			throw APIException.invalid(TYPE_KEY, "Name");
	}
	
	/**
	 * Make sure a given project uuid isn't null or empty
	 * 
	 * @param projectUuid Project UUID of scope to check
	 * @throws APIException Thrown if sanity check failed
	 */
	public static void sanityCheckProject(String projectUuid) throws APIException {
		if (TextUtils.isEmpty(projectUuid))
			throw APIException.invalid("Project", "UUID");
	}

	/**
	 * Make sure a given adaptor interface uuid isn't null or empty
	 * 
	 * @param adaptorUuid Adaptor interface UUID to check
	 * @throws APIException Thrown if sanity check failed
	 */
	public static void sanityCheckAdaptorUuid(String adaptorUuid) throws APIException {
		if (TextUtils.isEmpty(adaptorUuid))
			throw APIException.invalid("Interface", "UUID");
	}
	
	/**
	 * Creates a copy of this object, except for the uuid field
	 */
	@Override
	public ScopeDBO clone() {
		ScopeDBO clone = new ScopeDBO();
		// Clearing the UUID makes the copy not live until a new UUID is assigned.
		clone.setUuid(null);
		clone.setProjectUuid(getProjectUuid());
		clone.setInterfaceUuid(getInterfaceUuid());
		clone.setActive(getActive());
		clone.setStamp(getStamp());
		clone.setStatus(getStatus());
		clone.setName(getName());
    	clone.setEnvironmentUuid(getEnvironmentUuid());
		return clone;
	}
	
	/**
	 * Records differences between this object and "after"
	 * 
	 * @param after The updated metadata object to diff with
	 * @param cb The callback interface to receive diff messages
	 */
	public void diff(ScopeDBO after, Diffable.DiffCallback cb) {
		DiffContext diff = new DiffContext(cb);
		diff.diff("Project", getProjectUuid(), after.getProjectUuid());
		diff.diff("Adaptor", getInterfaceUuid(), after.getInterfaceUuid());
		diff.diff("Active", getActive(), after.getActive());
		diff.diff("Stamp", getStamp(), after.getStamp());
		diff.diff("Status", getStatus(), after.getStatus());
		diff.diff("Name", getName(), after.getName());
		diff.diff("Environment", getEnvironmentUuid(), after.getEnvironmentUuid());
	}
	
	/**
	 * Creates a human-readable summary of this object
	 */
	@Override
	public String toString() {
		return new StringBuilder(128)
			.append(getClass().getSimpleName())
			.append("[uuid=").append(getUuid())
			.append(",projectUuid=").append(getProjectUuid())
			.append(",interfaceUuid=").append(getInterfaceUuid())
			.append(",active=").append(getActive())
			.append(",stamp=").append(getStamp())
			.append(",status=").append(getStatus())
			.append(",name=").append(getName())
			.append(",envUuid=").append(getEnvironmentUuid())
			.append(']')
			.toString();
	}

	/*
	 * Converts this ScopeDBO to an Object array.
	 */
	private Object[] toArrayV1() {
		// Array layout V1: 8 slots in this exact order, read back by the same indices in
		// fromArrayV1.
		return new Object[] {
			getUuid(),
			getProjectUuid(),
			getInterfaceUuid(),
			getActive(),
			getStamp(),
			getStatus(),
			getName(),
			getEnvironmentUuid()
		};
	}
	
	/*
	 * Converts an Object array to this ScopeDBO object.
	 */
	private ScopeDBO fromArrayV1(Object[] data) throws APIException {
		// Rejects arrays without the expected 8 slots before any field is changed.
		checkArray(8, data);
		setUuid(TextUtils.toString(data[0], getUuid()));
		setProjectUuid(TextUtils.toString(data[1], getProjectUuid()));
		setInterfaceUuid(TextUtils.toString(data[2], getInterfaceUuid()));
		// Unlike the other records, an unreadable Active value leaves the current one in place,
		// because setActive ignores null.
		setActive(Active.fromObject(data[3]));
		setStamp(TextUtils.toInt(data[4], getStamp()));
		setStatus(TextUtils.toString(data[5], getStatus()));
		setName(TextUtils.toString(data[6], getName()));
		setEnvironmentUuid(TextUtils.toString(data[7], getEnvironmentUuid()));
		return this;
	}

	/**
	 * Converts this object into an object array using the latest array format.
	 */
	@Override public Object[] toArray() { return toArrayV1(); }

	/**
	 * Converts this object into the array format for a specific version;
	 * only the V1 format is supported.
	 */
	@Override public Object[] toArray(Version version) { return toArrayV1(); }
	
	/**
	 * Converts from an object array into this instance, assuming that the
	 * array data corresponds to the latest array structure.
	 */
	@Override public ScopeDBO fromArray(Object[] data) throws APIException { return fromArrayV1(data); }
	
	/**
	 * Converts from an object array into this instance; the version is
	 * ignored since only the V1 format is supported.
	 */
	@Override public ScopeDBO fromArray(Object[] data,
			Version version) throws APIException { return fromArrayV1(data); }
	
}
