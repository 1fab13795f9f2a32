/*
 * Describes one jobserver as a UUID-keyed record: identity, connection settings, links to other
 * records by uuid, job limits, status flags and refresh interval. Three nested enums map stored
 * codes to publish, error and update states; each has a lenient fromDB that maps unknown input to
 * a default. Records are serialized as positional arrays in two layouts: V1 with 21 slots, and V3,
 * which appends serverProviderAlias as slot 21. The Version-aware toArray and fromArray pick the
 * layout by enum ordinal, and the overloads without a version always use V3. diff compares most
 * fields, but not error, upstate or dirty.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

@SuppressWarnings("javadoc")
public final class ServerDBO
    extends UUIDKeyedDBObject<ServerDBO>
    implements Diffable<ServerDBO>
{
    public static final String TYPE_KEY = "Server";

    @Override
	public String getTypeKey() { return TYPE_KEY; }
	@Override
	public boolean isLive() { return !TextUtils.isEmpty(uuid); }

	public static final Class<ServerDBO> CLASS = ServerDBO.class;

    /**
     * Each constant pairs a lowercase stored code with two flags that canGet and canPut expose;
     * ALL sets both and NONE sets neither.
     */
    public enum Publish
    {
        NONE("none", false, false),
        GET ("get",  true,  false),
        PUT ("put",  false, true),
        ALL ("all",  true,  true);

        public final String code;
        private final boolean get;
        private final boolean put;
        public static final Class<Publish> CLASS = Publish.class;

        Publish(String code, boolean gets, boolean puts)
        {
            this.code = code;
            this.get = gets;
            this.put = puts;
        }

        public boolean canGet() { return get; }
        public boolean canPut() { return put; }

        /**
         * The match is exact and case-sensitive, and equals on a constant's code never matches
         * null. So "put" gives PUT, while "PUT", null or any unknown text falls through to NONE.
         */
        public static Publish fromDB(String code)
        {
            if (ALL.code.equals(code)) { return ALL; }
            if (GET.code.equals(code)) { return GET; }
            if (PUT.code.equals(code)) { return PUT; }

            return NONE;
        }

		/**
		 * Only String input is converted; any other object, null included, gives null. setPublish
		 * then ignores that null, so the current value stays.
		 */
		public static Publish fromObject(final Object obj) throws APIException {
			if (obj instanceof String == false) return null;
			return TextUtils.toEnum(CLASS, (String)obj);
		}
    }

    /**
     * Each state is stored as a single character code; a new record starts at TESTING.
     */
    public enum Error
    {
        TESTING   ('T'),  /* yet to be tested, default value */
        NO        ('N'),  /* no current failures */
        YES       ('Y'),  /* current failures */
        PROCESSING('P');

        public final char code;
        public static final Class<Error> CLASS = Error.class;
 
        Error(char code) { this.code = code; }
 
        /**
         * Unlike Publish.fromDB, an unknown character maps to YES, so unreadable stored data is
         * treated as a current failure.
         */
        public static Error fromDB(char code)
        {
            switch (code)
            {
                case 'T': return TESTING;
                case 'N': return NO;
                case 'Y': return YES;
                case 'P': return PROCESSING;
                default   : return Error.YES;
            }
        }

		public static Error fromObject(final Object obj) throws APIException {
			if (obj instanceof String == false) return null;
			return TextUtils.toEnum(CLASS, (String)obj);
		}
    }

    /**
     * Update state of the server, stored as 'U' or 'R'.
     */
    public static enum Upstate
    {
        UPDATING ('U'),
        READY    ('R');
 
        public final char code;
        public static final Class<Upstate> CLASS = Upstate.class;
        Upstate(char code) { this.code = code; }
 
        /**
         * Any character other than 'U' maps to READY, the same state a new record starts in.
         */
        public static Upstate fromDB(char code)
        {
            switch (code)
            {
                case 'U': return UPDATING;
                case 'R': return READY;
                default : return Upstate.READY;
            }
        }

		/**
		 * Non-String input gives null, which setUpstate ignores, so the current state is kept.
		 */
		public static Upstate fromObject(final Object obj) throws APIException {
			if (obj instanceof String == false) return null;
			return TextUtils.toEnum(CLASS, (String)obj);
		}
    }

    private String name = "";
    private int level = 0;
    private String host = "";
    private String path = "";
    private Publish publish = Publish.NONE;
    private String environmentUuid = null;
    private String authUuid = null;
    private boolean active = true;
    private String collectorUuid = null;
    private Error error = Error.TESTING;
    private Upstate upstate = Upstate.READY;
    /**
     * A new record allows up to 3 jobs and counts 0 running.
     */
    private int maxJobs = 3;
    private int currentJobs = 0;
    /**
     * The value is in seconds, going by the setter's parameter name, so the default of 86400 is
     * one day.
     */
    private int refreshTime = 86400;
    private boolean dirty = false;
    private boolean sslEnabled = false;
    private String sslUuid = null;
    private String pwcryptUuid = null;
    private String virtualizationConfigUuid = null;
    private String serverProviderAlias = null;

    public boolean       getActive()        { return active;             }
    public String        getAuthUuid()      { return authUuid;           }
    public String        getCollectorUuid() { return collectorUuid;      }
    public int           getCurrentJobs()   { return currentJobs;        }
    public boolean       getDirty()         { return dirty;              }
    /**
     * Same field as getDirty; both names are kept, and the array and diff code use getDirty while
     * toString uses isDirty.
     */
    public boolean       isDirty()          { return dirty;              }
    public String        getEnvironmentUuid(){return environmentUuid;    }
    public Error         getError()         { return error;              }
    public String        getHost()          { return host;               }
    public int           getLevel()         { return level;              }
    public int           getMaxJobs()       { return maxJobs;            }
    public String        getName()          { return name;               }
    public String        getPath()          { return path;               }
    public Publish       getPublish()       { return publish;            }
    public int           getRefreshTime()   { return refreshTime;        }
    public String        getServerProviderAlias() { return serverProviderAlias; }
    public Upstate       getUpstate()       { return upstate;            }
    public boolean       isSSLEnabled()     { return sslEnabled;         }
    public String        getSSLUuid()       { return sslUuid;            }
    public String        getPwcryptUuid()   { return pwcryptUuid;        }
    public String        getVirtualizationConfigUuid()    { return virtualizationConfigUuid; }

    public void setActive(boolean active)               { this.active = active;                   }
    public void setAuthUuid(String newAuthUuid)         { authUuid = newAuthUuid;                 }
    public void setCollectorUuid(String newCollectorUuid) { collectorUuid = newCollectorUuid;     }
    public void setCurrentJobs(int newCurrentJobs)      { currentJobs = newCurrentJobs;           }
    public void setDirty(boolean newDirtyState)         { dirty = newDirtyState;                  }
    public void setEnvironmentUuid(String newEnvironmentUuid) { environmentUuid = newEnvironmentUuid;  }
    /**
     * A null argument is ignored, so error never becomes null through this setter; the same rule
     * applies to setPublish and setUpstate.
     */
    public void setError(Error error)                   { if (error != null) this.error = error;  }
    public void setHost(String host)                    { this.host = host;                       }
    public void setLevel(int level)                     { this.level = level;                     }
    public void setMaxJobs(int newMaxJobs)              { maxJobs = newMaxJobs;                   }
    public void setName(String name)                    { this.name = name;                       }
    public void setPath(String path)                    { this.path = path;                       }
    public void setPublish(Publish publish)             { if (publish != null) this.publish = publish; }
    public void setServerProviderAlias(String newAlias) { serverProviderAlias = newAlias; }
    public void setRefreshTime(int newRefreshInSeconds) { refreshTime = newRefreshInSeconds;      }
    public void setUpstate(Upstate upstate)             { if (upstate != null) this.upstate = upstate;}
    public void setSSLEnabled(boolean newSSLState)      { sslEnabled = newSSLState;               }
    public void setSSLUuid(String newSSLUuid)           { sslUuid = newSSLUuid;                   }
    public void setPwcryptUuid(String newPwcryptUuid)   { pwcryptUuid = newPwcryptUuid;           }
    public void setVirtualizationConfigUuid(String newVirtualizationConfigUuid){ virtualizationConfigUuid = newVirtualizationConfigUuid; }

    /**
     * Null or empty text fails with APIException.invalid naming the Server type and the UUID
     * field; sanityCheckName below applies the same test to the name.
     */
    public static void sanityCheckId(String serverUuid) throws APIException
    {
        if (TextUtils.isEmpty(serverUuid))
        {
            throw APIException.invalid("Server", "UUID");
        }
    }

    public static void sanityCheckName(String serverName) throws APIException
    {
        if (TextUtils.isEmpty(serverName))
        {
            throw APIException.invalid("Server", "Name");
        }
    }
    

    /**
     * Name is compared with diffTokenized and every other field with the plain diff, each under
     * the label given. Error, upstate, dirty and uuid are not compared, so changes to them are
     * never reported here.
     */
    @Override
	public void diff(final ServerDBO after, final DiffCallback cb) {
    	DiffContext diff = new DiffContext(cb);
    	diff.diffTokenized("Name",                     this.getName(),                      after.getName());
    	diff.diff(         "Level",                    this.getLevel(),                     after.getLevel());
    	diff.diff(         "Host",                     this.getHost(),                      after.getHost());
    	diff.diff(         "Path",                     this.getPath(),                      after.getPath());
    	diff.diff(         "Publish",                  this.getPublish(),                   after.getPublish());
    	diff.diff(         "Environment",              this.getEnvironmentUuid(),           after.getEnvironmentUuid());
    	diff.diff(         "Auth",                     this.getAuthUuid(),                  after.getAuthUuid());
    	diff.diff(         "Active",                   this.getActive(),                    after.getActive());
    	diff.diff(         "Collector",                this.getCollectorUuid(),             after.getCollectorUuid());
    	diff.diff(         "MaxJobs",                  this.getMaxJobs(),                   after.getMaxJobs());
    	diff.diff(         "CurrentJobs",              this.getCurrentJobs(),               after.getCurrentJobs());
    	diff.diff(         "RefreshTime",              this.getRefreshTime(),               after.getRefreshTime());
    	diff.diff(         "SSLEnabled",               this.isSSLEnabled(),                 after.isSSLEnabled());
    	diff.diff(         "SSLConfig",                this.getSSLUuid(),                   after.getSSLUuid());
    	diff.diff(         "PasswordEncryption",       this.getPwcryptUuid(),               after.getPwcryptUuid());
    	diff.diff(         "VirtualizationConfig",     this.getVirtualizationConfigUuid(),  after.getVirtualizationConfigUuid());
    	diff.diff(         "ServerProvider",           this.getServerProviderAlias(),       after.getServerProviderAlias());
	}

    @Override
	public String toString()
    {
        return new StringBuilder(256)
               .append(getClass().getSimpleName()).append('[')
               .append("uuid=")        .append(getUuid())
               .append(",name=")       .append(getName())
               .append(",level=")      .append(getLevel())
               .append(",host=")       .append(getHost())
               .append(",path=")       .append(getPath())
               .append(",publish=")    .append(getPublish())
               .append(",envId=")      .append(getEnvironmentUuid())
               .append(",authUuid=")   .append(getAuthUuid())
               .append(",active=")     .append(getActive())
               .append(",collectorUuid=").append(getCollectorUuid())
               .append(",error=")      .append(getError())
               .append(",maxJobs=")    .append(getMaxJobs())
               .append(",currentJobs=").append(getCurrentJobs())
               .append(",refreshTime=").append(getRefreshTime())
               .append(",dirty=")         .append(isDirty())
               .append(",upstate=")    .append(getUpstate())
               .append(",sslEnabled=") .append(isSSLEnabled())
               .append(",sslUuid=")    .append(getSSLUuid())
               .append(",pwcryptUuid=").append(getPwcryptUuid())
               .append(",virtualizationConfigUuid=").append(getVirtualizationConfigUuid())
               .append(",serverProviderAlias=").append(getServerProviderAlias())
               .append(']')
               .toString();
    }

	/**
	 * Twenty-one slots. Slot 16 is always written as null, and fromArrayV1 skips it without
	 * reading, so later slots keep their positions. For example, sslEnabled sits at index 17 and
	 * virtualizationConfigUuid at 20.
	 */
	private Object[] toArrayV1()
	{
		return new Object[] {
			getUuid(),          getName(),         getLevel(),     getHost(),         getPath(),
			getPublish(),       getEnvironmentUuid(),            getAuthUuid(),     getActive(),
			getCollectorUuid(), getError(),        getUpstate(),   getMaxJobs(),      getCurrentJobs(),
			getDirty(),         getRefreshTime(),  null/*unused*/, isSSLEnabled(),
			getSSLUuid(),       getPwcryptUuid(),  getVirtualizationConfigUuid()
		};
	}

	/**
	 * Reads slots in the order toArrayV1 writes them. serverProviderAlias has no V1 slot, so it
	 * keeps whatever value the object already holds.
	 */
	private ServerDBO fromArrayV1(final Object[] objectArray) throws APIException
	{
		int i = 0;
		// The count of 21 must equal the length of the toArrayV1 array, including the unused slot.
		checkArray(21, objectArray);
		// Unlike ServerAuthDBO, even the uuid falls back to the object's current value, so this
		// method can fill in an existing instance.
		setUuid(            TextUtils.toString( objectArray[i++], getUuid()));
		setName(            TextUtils.toString( objectArray[i++], getName()));
		setLevel(           TextUtils.toInt(    objectArray[i++], getLevel()));
		setHost(            TextUtils.toString( objectArray[i++], getHost()));
		setPath(            TextUtils.toString( objectArray[i++], getPath()));
		// Publish, Error and Upstate slots only take effect when they hold a String; any other
		// value converts to null, and the null-ignoring setters leave the field unchanged.
		setPublish(          Publish.fromObject(objectArray[i++]));
		setEnvironmentUuid( TextUtils.toString( objectArray[i++], getEnvironmentUuid()));
		setAuthUuid(        TextUtils.toString( objectArray[i++], getAuthUuid()));
		setActive(          TextUtils.toBoolean(objectArray[i++], getActive()));
		setCollectorUuid(   TextUtils.toString( objectArray[i++], getCollectorUuid()));
		setError(            Error.fromObject(  objectArray[i++]));
		setUpstate(          Upstate.fromObject(objectArray[i++]));
		setMaxJobs(         TextUtils.toInt(    objectArray[i++], getMaxJobs()));
		setCurrentJobs(     TextUtils.toInt(    objectArray[i++], getCurrentJobs()));
		setDirty(           TextUtils.toBoolean(objectArray[i++], getDirty()));
		setRefreshTime(     TextUtils.toInt(    objectArray[i++], getRefreshTime()));
		/* unused slot, skipped */
		i++;
		// Index 17, read after skipping the unused slot 16.
		setSSLEnabled(      TextUtils.toBoolean(objectArray[i++], isSSLEnabled()));
		setSSLUuid(         TextUtils.toString( objectArray[i++], getSSLUuid()));
		setPwcryptUuid(     TextUtils.toString( objectArray[i++], getPwcryptUuid()));
		setVirtualizationConfigUuid(TextUtils.toString( objectArray[i++], getVirtualizationConfigUuid()));
		return this;
	}

	/**
	 * Identical to toArrayV1 up to index 20, then adds serverProviderAlias as index 21, so a V1
	 * reader sees the same positions for the shared slots.
	 */
	private Object[] toArrayV3()
	{
		return new Object[] {
			getUuid(),          getName(),         getLevel(),     getHost(),         getPath(),
			getPublish(),       getEnvironmentUuid(),            getAuthUuid(),     getActive(),
			getCollectorUuid(), getError(),        getUpstate(),   getMaxJobs(),      getCurrentJobs(),
			getDirty(),         getRefreshTime(),  null/*unused*/, isSSLEnabled(),
			getSSLUuid(),       getPwcryptUuid(),  getVirtualizationConfigUuid(),
			getServerProviderAlias()
		};
	}

	private ServerDBO fromArrayV3(final Object[] objectArray) throws APIException
	{
		int i = 0;
		// Requires 22 slots; an array written in the V1 layout has only 21, so it must be read
		// through fromArrayV1.
		checkArray(22, objectArray);
		setUuid(            TextUtils.toString( objectArray[i++], getUuid()));
		setName(            TextUtils.toString( objectArray[i++], getName()));
		setLevel(           TextUtils.toInt(    objectArray[i++], getLevel()));
		setHost(            TextUtils.toString( objectArray[i++], getHost()));
		setPath(            TextUtils.toString( objectArray[i++], getPath()));
		setPublish(          Publish.fromObject(objectArray[i++]));
		setEnvironmentUuid( TextUtils.toString( objectArray[i++], getEnvironmentUuid()));
		setAuthUuid(        TextUtils.toString( objectArray[i++], getAuthUuid()));
		setActive(          TextUtils.toBoolean(objectArray[i++], getActive()));
		setCollectorUuid(   TextUtils.toString( objectArray[i++], getCollectorUuid()));
		setError(            Error.fromObject(  objectArray[i++]));
		setUpstate(          Upstate.fromObject(objectArray[i++]));
		setMaxJobs(         TextUtils.toInt(    objectArray[i++], getMaxJobs()));
		setCurrentJobs(     TextUtils.toInt(    objectArray[i++], getCurrentJobs()));
		setDirty(           TextUtils.toBoolean(objectArray[i++], getDirty()));
		setRefreshTime(     TextUtils.toInt(    objectArray[i++], getRefreshTime()));
		/* unused slot, skipped */
		i++;
		setSSLEnabled(      TextUtils.toBoolean(objectArray[i++], isSSLEnabled()));
		setSSLUuid(         TextUtils.toString( objectArray[i++], getSSLUuid()));
		setPwcryptUuid(     TextUtils.toString( objectArray[i++], getPwcryptUuid()));
		setVirtualizationConfigUuid(TextUtils.toString( objectArray[i++], getVirtualizationConfigUuid()));
		// Index 21, the only slot not in the V1 layout.
		setServerProviderAlias(TextUtils.toString( objectArray[i++], getServerProviderAlias()));
		return this;
	}

	/**
	 * With no version given, output is always the newest layout, V3.
	 */
	@Override
	public Object[] toArray() {
		return toArrayV3();
	}

	/**
	 * The version argument must not be null, since ordinal is called on it.
	 */
	@Override
	public Object[] toArray(final Version dboVersion) throws APIException {
		// The comparison uses declaration order in Version, so V3 and every constant declared
		// after it get the 22-slot layout and all earlier ones get V1.
		if (dboVersion.ordinal() >= Version.V3.ordinal()) {
			return toArrayV3();
		}
		return toArrayV1();
	}

	/**
	 * With no version given, the input must be in the 22-slot V3 layout.
	 */
	@Override
	public ServerDBO fromArray(final Object[] objectArray) throws APIException {
		return fromArrayV3(objectArray);
	}

	@Override
	public ServerDBO fromArray(final Object[] objectArray, final Version fromVersion) throws APIException {
		// Uses the same ordinal rule as toArray(Version), so data written with a given version is
		// read back with the layout it was written in.
		if (fromVersion.ordinal() >= Version.V3.ordinal()) {
			return fromArrayV3(objectArray);
		}
		return fromArrayV1(objectArray);
	}
}
