/*
 * Client-side wrapper around one PreferenceDBO record, finding preferences by uuid, by user, or by
 * name within a user, and adding, changing or removing them on the service. Each call starts a
 * command with conn.request, writes its parameters with writeEntry, then calls conn.call and reads
 * the answer under "preference.DBO" or "preference.LIST". create and update send the held record
 * and require a record in the response, which then replaces the local one. Setters change only the
 * local copy until it is sent.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.PreferenceDBO;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Preference {
    public static final Class<Preference> CLASS = Preference.class;
    private final APIClientConnection conn;
    private PreferenceDBO preference;

    public Preference(APIClientConnection conn) {
        this(conn, null);
    }

    /**
     * Finders supply a parsed record, and the public constructor supplies null, which becomes an
     * empty PreferenceDBO that the setters fill before create.
     */
    private Preference(APIClientConnection conn, PreferenceDBO preference) {
        if (preference == null) {
            preference = new PreferenceDBO();
        }
        this.conn = conn;
        this.preference = preference;
    }

    /**
     * Only create and update call this, and both have already rejected a null record, so the null
     * check here never skips a swap.
     */
    private Preference wrap(PreferenceDBO preference) {
        if (preference != null) {
            this.preference = preference;
        }
        return this;
    }

    /**
     * Lists every preference stored for the given user; a response without preference.LIST gives
     * an empty list.
     */
    public static List<Preference> findAllByUser(APIClientConnection conn, String userUuid) throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_PREFERENCE_FIND_ALL_USER);
        conn.writeEntry("preference.userUuid", userUuid);
        return getList(conn, conn.call());
    }

    public static Preference findByUuid(APIClientConnection conn, String uuid) throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_PREFERENCE_FIND_ID);
        conn.writeEntry("preference.uuid", uuid);
        return readPreference(conn, conn.call());
    }

    /**
     * Both keys are written before call, so the server receives the name and the user uuid in one
     * request; the method returns null when no record comes back.
     */
    public static Preference findByNameAndUser(APIClientConnection conn, String name, String userUuid) throws java.io.IOException, ServiceException {
        conn.request(APIConstants.COMMAND_PREFERENCE_FIND_NAME_AND_USER);
        conn.writeEntry("preference.name", name);
        conn.writeEntry("preference.userUuid", userUuid);
        return readPreference(conn, conn.call());
    }

    /**
     * The record must pass checkDead, and a response without preference.DBO throws instead of
     * keeping the local copy, so a Preference returned here always holds the server's version.
     */
    public Preference create() throws java.io.IOException, ServiceException {

        this.preference.checkDead();
        conn.request(APIConstants.COMMAND_PREFERENCE_ADD);
        writeDBO();
        PreferenceDBO localpreference = readDBO(conn.call());
        if (localpreference == null) {
            throw APIException.missing("preference.DBO");
        }
        return wrap(localpreference);
    }

    /**
     * Same sequence as create, but the record must pass checkLive first.
     */
    public Preference update() throws java.io.IOException, ServiceException {

        this.preference.checkLive();
        conn.request(APIConstants.COMMAND_PREFERENCE_UPD);
        writeDBO();
        PreferenceDBO localpreference = readDBO(conn.call());
        if (localpreference == null) {
            throw APIException.missing("preference.DBO");
        }
        return wrap(localpreference);
    }

    /**
     * The uuid is cleared only after deleteByUuid returns, so a failed server call keeps the local
     * uuid.
     */
    public void delete() throws java.io.IOException, ServiceException {

        this.preference.checkLive();
        deleteByUuid(conn, preference.getUuid());
        preference.setUuid(null);
    }

    /**
     * An empty uuid throws before conn.request, so no command is begun on the connection.
     */
    public static void deleteByUuid(APIClientConnection conn, String uuid) throws java.io.IOException, ServiceException {

        if (TextUtils.isEmpty(uuid)) {
            throw APIException.invalid("Preference", "ID");
        }
        conn.request(APIConstants.COMMAND_PREFERENCE_DEL);
        conn.writeEntry("preference.uuid", uuid);
        conn.call();
    }

    private static Preference readPreference(APIClientConnection conn, APIRequest req) throws APIException {

        PreferenceDBO preference = readDBO(req);
        return (preference != null) ? new Preference(conn, preference) : null;
    }

    private static PreferenceDBO readDBO(APIRequest resp) throws APIException {

        Object[] data = resp.getArray("preference.DBO");
        return (data == null) ? null : new PreferenceDBO().fromArray(data);
    }

    private void writeDBO() throws java.io.IOException {
        conn.writeEntry("preference.DBO", preference);
    }

    /**
     * Each list element must be an Object[]; a response with two arrays yields two Preferences
     * that share conn.
     */
    private static List<Preference> getList(APIClientConnection conn, APIRequest resp) throws APIException {
        Object[] list = resp.getArray("preference.LIST");
        if (list == null) {
            return new ArrayList();
        }
        List preferences = new ArrayList(list.length);
        for (Object preference : list) {
            preferences.add(new Preference(conn, new PreferenceDBO().fromArray((Object[]) preference)));
        }
        return preferences;
    }

    public String getUuid() {
        return this.preference.getUuid();
    }

    public String getName() {
        return this.preference.getName();
    }

    public String getUserUuid() {
        return this.preference.getUserUuid();
    }

    public String getValue() {
        return this.preference.getValue();
    }

    public void setName(String preferenceName) {
        this.preference.setName(preferenceName);
    }

    public void setUserUuid(String userUuid) {
        this.preference.setUserUuid(userUuid);
    }

    public void setValue(String value) {
        this.preference.setValue(value);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(this.preference.toString()).append("]");
        return builder.toString();
    }
}
