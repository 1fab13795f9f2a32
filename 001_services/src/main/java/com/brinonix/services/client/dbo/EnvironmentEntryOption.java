package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.EnvironmentEntryOptionDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;

/**
 * An Option for an Entry within an Environment.
 */
public final class EnvironmentEntryOption {

    public static final Class<EnvironmentEntryOption> CLASS = EnvironmentEntryOption.class;

    /**
     * Package-private. EnvironmentEntry.addOption() inserts this very object into its option list.
     */
    EnvironmentEntryOptionDBO option;
    private EnvironmentEntry parent;
    private final APIClientConnection conn;

    public EnvironmentEntryOption(APIClientConnection conn,
                                  EnvironmentEntry newParent) {
        this.option = new EnvironmentEntryOptionDBO();
        this.conn = conn;
        this.parent = newParent;
    }

    /**
     * A null DBO keeps the current one, so a missing server response leaves local data unchanged.
     */
    EnvironmentEntryOption wrap(EnvironmentEntryOptionDBO option) {
        if (option != null) {
            this.option = option;
        }
        return this;
    }

    /**
     * Called by EnvironmentEntry.addOption() after setParent(). Replaces the held DBO with the
     * server's when one is returned.
     */
    EnvironmentEntryOption create()
        throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_ENV_ENTRY_OPTION_ADD);
        writeEntryOptionDBO(conn, this);
        return wrap(readDBO(conn.call()));
    }

    /**
     * Updates an existing option.  As changes are made the client
     * is continually updated so no changes need to be applied here,
     * just the update command issued.
     *
     * @return EnvironmentEntryOption representing the EnvironmentEntryOption
     * stored in the database.
     *
     * @throws IOException generally a socket error or an error that occurred
     * when the server was processing the request
     * @throws ServiceException passed through from the API
     */
    public EnvironmentEntryOption update()
            throws IOException, ServiceException {
        // Nothing is sent until the option belongs to a saved entry. Without one, this is returned
        // unchanged.
        if (!TextUtils.isEmpty(getEnvEntryUuid())) {
            conn.request(APIConstants.COMMAND_ENV_ENTRY_OPTION_UPD);
            writeEntryOptionDBO(conn, this);
            conn.call();
        }
        return this;
    }

    /**
     * Removes this EnvironmentEntryOption from the parent
     * collection.
     *
     * @throws IOException socket error or unexpected error from the server
     * @throws ServiceException pass through from the API
     */
    public void delete()
        throws IOException, ServiceException {
        // The parent removes the option from both the server and its local list. The parent must
        // be set, either by the constructor or by setParent().
        parent.removeOption(getUuid());
    }

    private EnvironmentEntryOptionDBO readDBO(APIRequest req)
        throws APIException {
        Object data[] = req.getArray("env.entry.option.DBO");
        // Returns null when the response holds no option DBO.
        return (data == null) ? null : new EnvironmentEntryOptionDBO().fromArray(data);
    }

    static void writeEntryOptionDBO(APIClientConnection conn,
                                    EnvironmentEntryOption option)
        throws IOException {
        conn.writeEntry("env.entry.option.DBO", option.option);
    }

    /**
     * Get this Environment Entry Option's UUID
     *
     * @return String this Option's UUID
     */
    public String getUuid() {
        return option.getUuid();
    }

    /**
     * Get the UUID of the Environment Entry owning this Option
     *
     * @return String entry's UUID
     */
    public String getEnvEntryUuid() {
        return option.getEnvEntryUuid();
    }

    /**
     * Get this Environment Entry Option's Ordinal
     *
     * @return int this Option's ordinal
     */
    public int getSequence() {
        return option.getSequence();
    }

    /**
     * Get this Environment Entry Option's name
     *
     * @return String this Option's name
     */
    public String getName() {
        return option.getName();
    }

    /**
     * Get this Environment Entry Option's value
     *
     * @return String this Option's value
     */
    public String getValue() {
        return option.getValue();
    }

    public EnvironmentEntry getParent() {
        return parent;
    }

    /**
     * Set this Environment Entry Option's name
     *
     * @param name String name for this Option
     */
    public void setName(String name) {
        option.setName(name);
    }

    /**
     * Set this Environment Entry Option's value
     *
     * @param value String value for this Option
     */
    public void setValue(String value) {
        option.setValue(value);
    }

    /**
     * Sets the Option's parent EnvironmentEntry.  Needed for methods related
     * to the collection.
     *
     * @param newParent parents this EnvironmentEntryOption
     */
    void setParent(EnvironmentEntry newParent) {
        parent = newParent;
    }

    /**
     * Returns the String representation of this client object
     *
     * @return String description for this client object
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(this.getClass().getName());
        builder.append("[").append(option.toString()).append("]");
        return builder.toString();
    }

    /**
     * Create a new EnvironmentEntryOption wrapping the same option data.
     *
     * @return a EnvironmentEntryOption representing the copied object
     *
     */
    @Override
    public EnvironmentEntryOption clone() {
        EnvironmentEntryOption newEntry = new EnvironmentEntryOption(conn, parent);
        return newEntry.wrap(option.clone());

    }
}
