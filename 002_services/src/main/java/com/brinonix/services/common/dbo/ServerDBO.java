/*
 * Holds a server record: identity, host and path, publishing mode, environment, auth id, collector
 * id, error and update states, and test text. Three nested enums map each state to a short code.
 * Their fromDB methods decode stored codes, and their fromObject methods decode string names
 * through TextUtils.toEnum. fromArray reads thirteen values in the order toArray writes them. The
 * enum setters ignore null, so a value that cannot be decoded leaves the previous state in place.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class ServerDBO extends DBObject {
    public static final Class<ServerDBO> CLASS = ServerDBO.class;
    public static final String TYPE_KEY = "Server";
    /**
     * Zero, the default, and negative ids count as not live; sanityCheckId applies the same
     * positive-id rule.
     */
    @Override public boolean isLive() { return serverId > 0; }
    @Override public String getTypeKey() { return TYPE_KEY; }
    private int serverId = 0;
    private String name = "";
    private int level = 0;
    private String host = "";
    private String path = "";
    /**
     * An object built without fromArray starts with publish NONE, error TESTING and upstate READY.
     */
    private Publish publish = Publish.NONE;
    private int environmentId = 0;
    private String authId = "";
    private boolean active = true;
    private String collectorId = "";
    private Error error = Error.TESTING;
    private String testKey = "";
    private String testText = "";
    private Upstate upstate = Upstate.READY;

    /**
     * Error states with the one-character codes T, N, Y and P.
     */
    public enum Error {
        TESTING('T'),
        NO('N'),
        YES('Y'),
        PROCESSING('P');
        public static final Class<Error> CLASS = Error.class;
        public final char code;
        Error(char code) {
            this.code = code;
        }
        /**
         * Unknown characters decode to YES rather than to TESTING, the field's default; for
         * example 'x' gives YES.
         */
        public static Error fromDB(char ev) {
            switch (ev) {
                case 'T': return TESTING;
                case 'N': return NO;
                case 'Y': return YES;
                case 'P': return PROCESSING;
                default: return Error.YES;
            }
        }
        /**
         * Only String input reaches TextUtils.toEnum. Any other type, an Error constant included,
         * returns null, which setError then ignores.
         */
        public static Error fromObject(Object obj) throws APIException {
            if (!(obj instanceof String)) return null;
            return TextUtils.toEnum(CLASS, (String) obj);
        }
    }
    public enum Upstate {
        UPDATING('U'),
        READY('R');
        public static final Class<Upstate> CLASS = Upstate.class;
        public final char code;
        Upstate(char code) {
            this.code = code;
        }
        /**
         * Any character other than 'U' or 'R' decodes to READY, which is also the field default.
         */
        public static Upstate fromDB(char ev) {
            switch (ev) {
                case 'U': return UPDATING;
                case 'R': return READY;
                default: return Upstate.READY;
            }
        }
        public static Upstate fromObject(Object obj) throws APIException {
            if (!(obj instanceof String)) return null;
            return TextUtils.toEnum(CLASS, (String) obj);
        }
    }
    /**
     * Each publish mode pairs a lowercase code with get and put permissions: NONE allows neither,
     * GET only get, PUT only put and ALL both.
     */
    public enum Publish {
        NONE("none", false, false),
        GET("get", true, false),
        PUT("put", false, true),
        ALL("all", true, true),
        ;
        public static final Class<Publish> CLASS = Publish.class;
        public final String code;
        private final boolean get;
        private final boolean put;

        Publish(String dbValue, boolean canGet, boolean canPut) {
            this.code = dbValue;
            this.get = canGet;
            this.put = canPut;
        }
        public boolean canGet() { return get; }
        public boolean canPut() { return put; }

        /**
         * Compares codes with equals, so matching is case-sensitive: "get" gives GET, but "GET" or
         * null gives NONE.
         */
        public static Publish fromDB(String dbValue) {
            if (ALL.code.equals(dbValue)) return ALL;
            if (GET.code.equals(dbValue)) return GET;
            if (PUT.code.equals(dbValue)) return PUT;
            return NONE;
        }
        public static Publish fromObject(Object obj) throws APIException {
            if (!(obj instanceof String)) return null;
            return TextUtils.toEnum(CLASS, (String) obj);
        }
    }

    public boolean getActive() {
        return active;
    }

    public String getAuthId() {
        return authId;
    }

    public String getCollectorId() {
        return collectorId;
    }

    public int getEnvironmentId() {
        return environmentId;
    }

    public Error getError() {
        return error;
    }

    public String getHost() {
        return host;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Publish getPublish() {
        return publish;
    }

    public int getServerId() {
        return serverId;
    }

    public String getTestKey() {
        return testKey;
    }

    public String getTestText() {
        return testText;
    }

    public Upstate getUpstate() {
        return upstate;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public void setCollectorId(String collectorId) {
        this.collectorId = collectorId;
    }

    public void setEnvironmentId(int environmentId) {
        this.environmentId = environmentId;
    }

    public void setError(Error error) {
        // Null leaves the current error state; the publish and upstate setters follow the same
        // rule.
        if (error != null) this.error = error;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPublish(Publish publish) {
        if (publish != null) this.publish = publish;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setTestKey(String testKey) {
        this.testKey = testKey;
    }

    public void setTestText(String testText) {
        this.testText = testText;
    }

    public void setUpstate(Upstate upstate) {
        if (upstate != null) this.upstate = upstate;
    }

    public static void sanityCheckId(int id) throws APIException {
        // Rejects zero and negative ids with an APIException marking the Server ID invalid.
        if (id <= 0) throw APIException.invalid("Server", "ID");
    }
    public static void sanityCheckName(String name) throws APIException {
        if (TextUtils.isEmpty(name)) throw APIException.invalid("Server", "Name");
    }
    /**
     * Uses the class name without its package and lists every field except testKey.
     */
    public String toString() {
        String cName = getClass().getName();
        cName = cName.substring(cName.lastIndexOf('.') + 1);
        return new StringBuilder(cName)
                .append('[')
                .append("serverId=" + getServerId() + ", ")
                .append("name=" + getName() + ", ")
                .append("level=" + getLevel() + ", ")
                .append("host=" + getHost() + ", ")
                .append("path=" + getPath() + ", ")
                .append("publish=" + getPublish() + ", ")
                .append("envId=" + getEnvironmentId() + ", ")
                .append("authId=" + getAuthId() + ", ")
                .append("active=" + getActive() + ", ")
                .append("collectorId=" + getCollectorId() + ", ")
                .append("error=" + getError() + ", ")
                .append("testText=" + getTestText() + ", ")
                .append("upstate=" + getUpstate() + "]")
                .toString();
    }
    @Override
    public ServerDBO fromArray(Object[] values) throws APIException {
        // Slots 5, 10 and 12 go through the enums' fromObject methods, which decode only strings.
        // The other slots pass their current values as the second conversion argument.
        checkArray(13, values);
        setServerId(TextUtils.toInt(values[0], getServerId()));
        setName(TextUtils.toString(values[1], getName()));
        setLevel(TextUtils.toInt(values[2], getLevel()));
        setHost(TextUtils.toString(values[3], getHost()));
        setPath(TextUtils.toString(values[4], getPath()));
        setPublish(Publish.fromObject(values[5]));
        setEnvironmentId(TextUtils.toInt(values[6], getEnvironmentId()));
        setAuthId(TextUtils.toString(values[7], getAuthId()));
        setActive(TextUtils.toBoolean(values[8], getActive()));
        setCollectorId(TextUtils.toString(values[9], getCollectorId()));
        setError(Error.fromObject(values[10]));
        setTestText(TextUtils.toString(values[11], getTestText()));
        setUpstate(Upstate.fromObject(values[12]));
        return this;
    }
    @Override
    public Object[] toArray() {
        // The array has thirteen slots in the order fromArray reads them, and testKey is not among
        // them.
        return new Object[] {
                getServerId(), getName(), getLevel(), getHost(), getPath(), getPublish(),
                getEnvironmentId(), getAuthId(), getActive(), getCollectorId(), getError(),
                getTestText(), getUpstate()
        };
    }
}
