/*
 * Holds one access group as a bean: a numeric level, display name, default flag, LDAP key and DN,
 * and a control level, plus the PermissionGroup letter codes. fromArray fills the fields by
 * position from an Object array, and toArray writes them back in the same five-slot order (level,
 * name, default, DN, control level), so the two methods must change together. Identity rests on
 * level alone, which drives isLive, equals and hashCode. The LDAP key appears in neither array nor
 * toString.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

/**
* Data Bean Object : AccessGroup 
*/
public class AccessGroupDBO extends UUIDKeyedDBObject {
    public static final String TYPE_KEY = "AccessGroup"; //$NON-NLS-1$

    @Override
    public String getTypeKey() {
    	return TYPE_KEY;
    }

    @Override
    public boolean isLive() {
    	// A new object has level 0, so it is not live until setLevel gives it a positive level. A
    	// negative level also reads as not live.
    	return getLevel() > 0;
    }

// private fields
	private int level = 0;
	private String name = ""; //$NON-NLS-1$
	private boolean def = false;
	private String ldapKey = null;
	private String dn = ""; //$NON-NLS-1$
	private int controlLevel = 5;

	public static final int FIRST_USER_LEVEL_ID = 7;
	public static final char DEFAULT_YES = 'Y';
	public static final char DEFAULT_NO = 'N';
	public static final char FLAG_DIRECT = 'D';

	public static enum PermissionGroup {
		ACCESS('A'), SERVERS('B'), CLASSES('C'), ENVIRONMENT('E'),
		GROUPS('G'), INTERFACE('I'), SOURCE('L'), PROJECTS('P'),
		REPORTS('Q'), EXECUTION('R'), TUNING('T'), SECURITY('S'),
		USERS('U'), SNAPSHOTS('V');
		public static final Class<PermissionGroup> CLASS = PermissionGroup.class;
		public final char code;
		private PermissionGroup(char c) {
			code = c;
		}
		/**
		 * Maps a stored one-letter code back to its constant, mirroring each constant's code. Any
		 * unlisted letter, for example 'X', yields PROJECTS rather than an error.
		 */
		public static PermissionGroup fromDB(char c) {
			switch (c) {
				case 'A': return ACCESS;
				case 'B': return SERVERS;
				case 'C': return CLASSES;
				case 'E': return ENVIRONMENT;
				case 'G': return GROUPS;
				case 'I': return INTERFACE;
				case 'L': return SOURCE;
				case 'P': return PROJECTS;
				case 'Q': return REPORTS;
				case 'R': return EXECUTION;
				case 'S': return SECURITY;
				case 'T': return TUNING;
				case 'U': return USERS;
				case 'V': return SNAPSHOTS;
				default:
					return PermissionGroup.PROJECTS;
			}
		}
		public static PermissionGroup fromObject(Object obj) throws APIException  {
			// Null and any non-String, including a PermissionGroup instance, return null without
			// reaching TextUtils.toEnum.
			if (!(obj instanceof String))
				return null;
			return TextUtils.toEnum(CLASS, (String) obj);
		}
	}

    public int getControlLevel() {
    	return controlLevel;
    }
    
    public boolean getDefault() {
    	return def;
    }

    public String getLdapKey() {
    	return ldapKey;
    }

    public String getLdapDN() {
    	return dn;
    }

    public int getLevel() {
    	return level;
    }

    public String getName() {
    	return name;
    }
    
    public void setLdapDN(String ldapDN) {
    	dn = ldapDN;
    }

    public void setLevel(int level) {
    	this.level = level;
    }
    
    public void setName(String name) {
    	this.name = name;
    }

    public void setDefault(boolean flag) {
    	def = flag;
	}
    
    public void setLdapKey(String key) {
    	ldapKey = key;
    }
    
    public void setControlLevel(int level) {
    	controlLevel = level;
    }

	@Override
	public boolean equals(Object obj) {
		// Compares level only, so two groups with the same level but different names are equal.
		// hashCode returns level to stay consistent with this.
		return (
			obj instanceof AccessGroupDBO &&
			((AccessGroupDBO) obj).level == level
		);
	}
	
	@Override
	public int hashCode() {
		return level;
	}

	@Override
	public String toString() {
		String cn = getClass().getName();
		// Keeps the text after the last dot, so com.brinonix.services.common.dbo.AccessGroupDBO
		// becomes AccessGroupDBO. A name with no dot gives index -1 + 1 = 0 and is kept whole.
		cn = cn.substring(cn.lastIndexOf('.')+1);
		StringBuilder sb = new StringBuilder(cn) ; sb.append('[');
		sb.append("level=" + getLevel() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("name=" + getName() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("default=" + getDefault() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("ldapDN=" + getLdapDN() + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("controlLevel=" + getControlLevel());  //$NON-NLS-1$
		sb.append(']');
		return sb.toString();
	}

	public AccessGroupDBO fromArray(Object[] data) throws APIException {
		checkArray(5, data);
		// Each converter receives the field's current value as its fallback argument. The slot
		// indexes here must match toArray.
		setLevel(TextUtils.toInt(data[0], getLevel()));
		setName(TextUtils.toString(data[1], getName()));
		setDefault(TextUtils.toBoolean(data[2], getDefault()));
		setLdapDN(TextUtils.toString(data[3], getLdapDN()));
		setControlLevel(TextUtils.toInt(data[4], getControlLevel()));
		return this;
	}

	public Object[] toArray() {
		return new Object[] {
			getLevel(),
			getName(),
			getDefault(),
			getLdapDN(),
			getControlLevel()
		};
	}
}
