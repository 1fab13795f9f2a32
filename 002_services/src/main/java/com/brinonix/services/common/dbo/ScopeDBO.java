/*
 * Holds one scope row, reported under the type key "Link", as fields with getters and setters, and
 * converts it to and from a fixed 9-slot Object array in the order scopeId, projectId,
 * adaptorName, active, stamp, status, jobId, name, environmentGroupId. A record counts as live
 * once scopeId is positive. Static sanity checks let callers reject a bad id, project id, name or
 * adaptor name by throwing APIException before the values are used.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class ScopeDBO extends DBObject {

	public String getTypeKey() { return TYPE_KEY; }
	public static final String TYPE_KEY = "Link";
	
	@Override
	public boolean isLive() { return (this.scopeId > 0); }
	
	public static final Class<ScopeDBO> CLASS = ScopeDBO.class;
	
    /**
     * Codes N, Y and D round-trip through fromDB; any other character reads back as DEBUG, while a
     * new record starts as YES.
     */
    public static enum Active { DEBUG('D'), NO('N'), YES('Y'); 
	
		public final char code;
		private Active(char code) {
			this.code = code;
		}
		
		public static Active fromDB(char code) {
			switch (code) {
				case 'N': return NO;
				case 'Y': return YES;
				case 'D': return DEBUG;
				default: return DEBUG;
			}
		}

		public static final Class<Active> CLASS = Active.class;
		public static Active fromObject(Object o) throws APIException {
		    return TextUtils.toEnum(CLASS, o);
		}

	}

	/**
	 * Zero until set, which keeps isLive false; any positive value makes the record live.
	 */
	private int scopeId = 0;
	public int getScopeId() { return this.scopeId; }
	
	private int projectId = 0;
    public int getProjectId() { return this.projectId; }
    
    private Active active = Active.YES;
    public Active getActive() { return this.active; }
    
    private int stamp = 0;
    public int getStamp() { return this.stamp; }
    
    private String status = "";
    public String getStatus() { return this.status; }
    
    private int jobId = 0;
    public int getJobId() { return this.jobId; }
    
    private String adaptorName = "";
    public String getAdaptorName() { return this.adaptorName; }
	
	private String name = "";
	public String getName() { return this.name; }
    
    private int environmentGroupId = 0;
    public int getEnvironmentGroupId() { return this.environmentGroupId; }

	public ScopeDBO() { }
	
	public void setScopeId(int scopeId) {
		this.scopeId = scopeId;
	}
	
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	
	/**
	 * Null is ignored, so active never becomes null.
	 */
	public void setActive(Active active) { if (active != null) this.active = active; }
	
	public void setStamp(int stamp) {
		this.stamp = stamp;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setJobId(int jobId) {
		this.jobId = jobId;
	}
	
	public void setAdaptorName(String adaptorName) {
        this.adaptorName = adaptorName;
    }

	public void setName(String name) {
		this.name = name;
	}
	
	public void setEnvironmentGroupId(int environmentGroupId) {
		this.environmentGroupId = environmentGroupId;
	}
	
    /**
     * Rejects zero and negatives, the same range isLive treats as not live; the error names this
     * type key and "ID".
     */
    public static void sanityCheckId(int id) throws APIException {
        if (id <= 0) throw APIException.invalid(TYPE_KEY, "ID");
    }
    
	public static void sanityCheckName(String name) throws APIException {
        if (TextUtils.isEmpty(name)) throw APIException.invalid(TYPE_KEY, "Name");
    }
	
	/**
	 * Same range rule as sanityCheckId, but the error is reported against "Project" instead of
	 * this type.
	 */
	public static void sanityCheckProject(int id) throws APIException {
	    if (id <= 0) throw APIException.invalid("Project", "ID");
    }
	
	/**
	 * An empty adaptor name is reported as an invalid "Interface" name.
	 */
	public static void sanityCheckAdaptor(String adaptorName) throws APIException {
        if (TextUtils.isEmpty(adaptorName)) throw APIException.invalid("Interface", "Name");
    }

	@Override
	public ScopeDBO fromArray(Object[] args) throws APIException {
		// The 9 checked here must match the slots read below and the length of toArray; plain
		// fields use their current value as the conversion default.
		this.checkArray(9, args);
		setScopeId(TextUtils.toInt(args[0], getScopeId()));
		setProjectId(TextUtils.toInt(args[1], getProjectId()));
		setAdaptorName(TextUtils.toString(args[2], getAdaptorName()));
		setActive(Active.fromObject(args[3]));
		setStamp(TextUtils.toInt(args[4], getStamp()));
		setStatus(TextUtils.toString(args[5], getStatus()));
		setJobId(TextUtils.toInt(args[6], getJobId()));	
		setName(TextUtils.toString(args[7], getName()));
		setEnvironmentGroupId(TextUtils.toInt(args[8], getEnvironmentGroupId()));
		return this;
	}

	@Override
	public Object[] toArray() {
		// Slot order mirrors fromArray; adaptorName sits at 2 and active at 3 as the enum
		// constant.
		return new Object[] { getScopeId(), getProjectId(), getAdaptorName(), getActive(), getStamp(), getStatus(), getJobId(), getName(), getEnvironmentGroupId() };
	}
	
	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder("Scope[");
		
	    buf.append("scopeId=" + getScopeId() + ", ");
	    buf.append("projectId=" + getProjectId() + ", ");
	    buf.append("adaptorName=" + getAdaptorName() + ", ");
	    buf.append("active=" + getActive() + ", ");
	    buf.append("stamp=" + getStamp() + ", ");
	    buf.append("status=" + getStatus() + ", ");
	    buf.append("jobId=" + getJobId() + ", ");
	    buf.append("name=" + getName() + ", ");	
		buf.append("envGroupId=" + getEnvironmentGroupId() + "]");
		
		return buf.toString();
	}
}
