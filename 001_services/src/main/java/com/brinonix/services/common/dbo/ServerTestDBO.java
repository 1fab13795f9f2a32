/*
 * Records the outcome of one test run against a server: the host, port, version and platform it
 * found, the user it authenticated as, how long it took, when it was modified, and a Status.
 * Status codes map to states with fixed completed, success and failure flags, and decoding an
 * unknown code throws. Serialization uses one ten-slot positional array, written by toArrayV1 and
 * read by fromArrayV1 in the same order, for every Version. The record points at its server
 * through serverUuid.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

@SuppressWarnings("javadoc")
public final class ServerTestDBO
    extends UUIDKeyedDBObject<ServerTestDBO>
    implements Cloneable
{
    public static final String TYPE_KEY = "ServerTest";

    @Override
	public String getTypeKey() { return TYPE_KEY; }
	@Override
	public boolean isLive() { return !TextUtils.isEmpty(uuid); }

	public static final Class<ServerTestDBO> CLASS = ServerTestDBO.class;

    /**
     * Each state has a single-character stored code plus three flag methods. Constants with a body
     * override some flags; the rest keep the class defaults.
     */
    public enum Status
    {
        /**
         * Neither completed nor failed, and not a success by default; RUNNING has the same flags.
         */
        NOT_RUN                ('N') { @Override public boolean isCompleted() { return false; } @Override public boolean isFailure() { return false; } },
        RUNNING                ('R') { @Override public boolean isCompleted() { return false; } @Override public boolean isFailure() { return false; } },
        /**
         * Completed by default, and the only state where isSuccess is true and isFailure is false.
         */
        PASS                   ('P') { @Override public boolean isSuccess()   {return true;    } @Override public boolean isFailure() { return false; } },
        /**
         * The three FAILURE_ constants have no body, so they use the defaults: completed, a
         * failure, not a success.
         */
        FAILURE_FUNCTIONAL     ('F'),
        FAILURE_AUTHENTICATION ('A'),
        FAILURE_CONNECTION     ('U');

        public final char code;
 
        Status(char code) { this.code = code; }

        public boolean isCompleted() { return true;  }
        public boolean isSuccess()   { return false; }
        public boolean isFailure()   { return true;  }

        /**
         * Unlike the decoders in ServerDBO, this is strict: any character other than N, R, P, F, A
         * or U throws IllegalArgumentException instead of returning a default.
         */
        public static Status fromDB(char status)
        {
            switch (status)
            {
                case 'N': return NOT_RUN;
                case 'R': return RUNNING;
                case 'P': return PASS;
                case 'F': return FAILURE_FUNCTIONAL;
                case 'A': return FAILURE_AUTHENTICATION;
                case 'U': return FAILURE_CONNECTION;
                default : throw new IllegalArgumentException("Invalid character provided : "+status);
            }
        }

		public static Status fromObject(final Object obj) throws APIException {
			// A null value, or one that is neither a Status nor a String, yields null.
			return TextUtils.toEnum(Status.class, obj);
		}
    }

    private String serverUuid      = null;
    private String hostname        = "";
    private int port               = 0;
    private String version         = "";
    private String platform        = "";
    /**
     * A new test record starts as NOT_RUN, which is neither completed nor a failure.
     */
    private Status status          = Status.NOT_RUN;
    private String authUser        = "";
    private int duration           = 0;
    /**
     * A long, read through TextUtils.toLong in fromArrayV1, unlike the int fields.
     */
    private long modified          = 0;

    /**
     * Null or empty uuids fail with APIException.invalid, which names the ServerTest type even
     * though the parameter is called serverUuid.
     */
    public static void sanityCheckId(String serverUuid) throws APIException
    {
        if (!TextUtils.isEmpty(serverUuid))
            return;

        throw APIException.invalid("ServerTest", "UUID");
    }
    public String getAuthUser() { return authUser; }
    public int getDuration()    { return this.duration; }
    public String getHostname() { return this.hostname; }
    public long getModified()   { return this.modified; }
    public String getPlatform() { return this.platform; }
    public int getPort()        { return this.port; }
    public String getServerUuid(){ return this.serverUuid; }
    public Status getStatus()   { return this.status; }
    public String getVersion()  { return this.version; }

    public void setAuthUser(String authUser)         { this.authUser = authUser;   }
    public void setDuration(int duration)            { this.duration = duration;   }
    public void setHostname(String hostname)         { this.hostname = hostname;   }
    public void setModified(long modified)           { this.modified = modified;   }
    public void setPlatform(String platform)         { this.platform = platform;   }
    public void setPort(int port)                    { this.port     = port;       }
    public void setServerUuid(String serverUuid)     { this.serverUuid = serverUuid;}
    public void setStatus(ServerTestDBO.Status status){ this.status   = status;    }
    public void setVersion(String version)           { this.version  = version;    }

    /**
     * Relies on super.clone and only narrows the result; unlike ServerAuthDBO.clone, the uuid is
     * not cleared here.
     */
    @Override
	public ServerTestDBO clone() throws CloneNotSupportedException
    {
        return (ServerTestDBO)super.clone();
    }

    @Override
	public String toString()
    {
        return new StringBuilder(128)
               .append(getClass().getSimpleName()).append('[')
               .append("uuid=")       .append(getUuid())
               .append(",authUser=")  .append(getAuthUser())
               .append(",duration=")  .append(getDuration())
               .append(",hostname=")  .append(getHostname())
               .append(",modified=")  .append(getModified())
               .append(",platform=")  .append(getPlatform())
               .append(",port=")      .append(getPort())
               .append(",serverUuid=").append(getServerUuid())
               .append(",status=")    .append(getStatus())
               .append(",version=")   .append(getVersion())
               .append(']')
               .toString();
    }
	/**
	 * After the uuid, slots follow the alphabetical order of the getters: authUser, duration,
	 * hostname, modified, platform, port, serverUuid, status, version. fromArrayV1 must keep this
	 * exact order.
	 */
	private Object[] toArrayV1()
	{
		return new Object[] {
			getUuid(),         getAuthUser(),  getDuration(), getHostname(), getModified(),
			getPlatform(),  getPort(),         getServerUuid(), getStatus(), getVersion()
		};
	}

	private ServerTestDBO fromArrayV1(final Object[] objArray) throws APIException
	{
		int i = 0;
		// The count of 10 must equal the length of the array built by toArrayV1.
		checkArray(10, objArray);
		// Every field except status falls back to its current value, so an existing instance can
		// be filled in place.
		setUuid(       TextUtils.toString(objArray[i++], getUuid()));
		setAuthUser(   TextUtils.toString(objArray[i++], getAuthUser()));
		setDuration(   TextUtils.toInt(   objArray[i++], getDuration()));
		setHostname(   TextUtils.toString(objArray[i++], getHostname()));
		setModified(   TextUtils.toLong(  objArray[i++], getModified()));
		setPlatform(   TextUtils.toString(objArray[i++], getPlatform()));
		setPort(       TextUtils.toInt(   objArray[i++], getPort()));
		setServerUuid( TextUtils.toString(objArray[i++], getServerUuid()));
		// setStatus does not filter null, so a status slot that is neither a Status nor a String sets the status to null.
		setStatus(     Status.fromObject( objArray[i++]));
		setVersion(    TextUtils.toString(objArray[i++], getVersion()));
		return this;
	}

	@Override
	public Object[] toArray() {
		return toArrayV1();
	}

	/**
	 * The version is ignored, so every version writes and reads the same ten-slot layout.
	 */
	@Override
	public Object[] toArray(final Version dboVersion) {
		return toArrayV1();
	}

	@Override
	public ServerTestDBO fromArray(final Object[] objArray) throws APIException {
		return fromArrayV1(objArray);
	}

	@Override
	public ServerTestDBO fromArray(final Object[] objArray, final Version fromVersion) throws APIException {
		return fromArrayV1(objArray);
	}
}
