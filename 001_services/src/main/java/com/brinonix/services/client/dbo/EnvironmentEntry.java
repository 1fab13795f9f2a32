package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO;
import com.brinonix.services.common.dbo.EnvironmentEntryOptionDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client representation of an Environment Entry.
*/
public final class EnvironmentEntry {

    public static final Class<EnvironmentEntry> CLASS = EnvironmentEntry.class;

    /**
     * Package-private so classes in this package can reach the DBO directly.
     */
    EnvironmentEntryDBO entry;
    private Environment parent;
    private final APIClientConnection conn;
    /**
     * False means the option list may not yet reflect the server. checkLazyLoad() fetches it.
     */
    private boolean clean;

    public EnvironmentEntry(APIClientConnection conn, Environment newParent) {
        // A new entry starts unclean with an empty DBO. It still never fetches until it has a
        // UUID.
        this.clean = false;
        this.entry = new EnvironmentEntryDBO();
        this.conn = conn;
        this.parent = newParent;
    }

    /**
     * A null DBO leaves the current data and the clean flag untouched. Clean becomes true only for
     * a non-empty option list, so an entry with zero options stays unclean and re-queries on every
     * option access.
     */
    EnvironmentEntry wrap(EnvironmentEntryDBO entry) {
        if (entry != null) {
            this.entry = entry;
            final List<EnvironmentEntryOptionDBO> options = entry.getOptions();
            this.clean = (options != null && !options.isEmpty());
        }
        return this;
    }

    public static EnvironmentEntry findByUuid(APIClientConnection conn,
                                              String envEntryUuid)
        throws IOException, ServiceException {
        // Order is fixed: open the request, write its entries, then call() sends it and returns
        // the response.
        conn.request(APIConstants.COMMAND_ENV_ENTRY_FIND_UUID);
        conn.writeEntry("env.entry.uuid", envEntryUuid);
        final EnvironmentEntryDBO entry = readDBO(conn.call());
        // The wrapper returned here has no parent Environment, so setParent() is needed before
        // delete().
        return (entry != null) ? new EnvironmentEntry(conn, null).wrap(entry) : null;
    }

    /**
     * Creates this {@code EnvironmentEntry} on the server.
     * This method is not intended for use by developer code.
     * @throws IOException for socket errors
     * @throws ServiceException passed through from the API
     */
    EnvironmentEntry create() throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_ENV_ENTRY_ADD);
        writeDBOAndOptions(conn);
        wrap(readDBO(conn.call()));

        // Recomputed from whichever DBO is now held. If the server returned no DBO, this reflects
        // the local options.
        final List<EnvironmentEntryOptionDBO> options = entry.getOptions();
        this.clean = (options != null && !options.isEmpty());

        return this;
    }

    /**
     * Updates an existing {@code EnvironmentEntry}.
     *
     * @return an {@code EnvironmentEntry} representing the
     * {@code EnvironmentEntry} as stored in the database.
     *
     * @throws IOException generally a socket error or an error that occurred
     * when the server was processing the request
     * @throws ServiceException passed through from the API
     */
    public EnvironmentEntry update()
        throws IOException, ServiceException {
        // Without an environment UUID nothing is sent and this is returned unchanged.
        if (!TextUtils.isEmpty(getEnvironmentUuid())) {
            conn.request(APIConstants.COMMAND_ENV_ENTRY_UPD);
            writeDBOAndOptions(conn);
            // The DBO stays the one shared with the parent's list, so later edits still reach it.
            conn.call();
        }
        return this;
    }

    /**
     * Removes this EnvironmentEntry from the associated parent
     * Environment.
     *
     * @throws IOException socket error or unexpected error from the server
     * @throws ServiceException pass through from the API
     */
    public void delete()
        throws IOException, ServiceException {
        // Sequence is 1-based, while the parent's collection index is 0-based. For example,
        // sequence 3 removes index 2. The parent must be set; findByUuid() leaves it null.
        parent.removeEntry(getSequence() - 1);
    }

    private void checkLazyLoad()
            throws IOException, ServiceException {
        final String uuid = getUuid();
        // The server is consulted only while unclean and only for a saved entry (non-empty UUID).
        // Unsaved entries never fetch.
        if (!this.clean && !TextUtils.isEmpty(uuid)) {
            final EnvironmentEntry loadedEntry = findByUuid(conn, uuid);

            // When the server returns nothing, local options are kept and clean stays false, so
            // the next access retries.
            if (loadedEntry == null) {
                return;
            }

            // Only the option list is taken from the server copy; every other field keeps its
            // local value.
            entry.setOptions(loadedEntry.entry.getOptions());
            this.clean = true;
        }
    }

    /**
     * Lets getters and clone(), which cannot declare checked exceptions, trigger the lazy load.
     * Failures become unchecked exceptions.
     */
    private void checkLazyLoadNoEx() {
        try {
            checkLazyLoad();
        }
        catch (IOException ioe) {
            throw APIException.unexpected(ioe).wrap();
        }
        catch (ServiceException se) {
            throw se.wrap();
        }
    }

    /**
     * Add a new Entry Option for this Environment at the next
     * available index.  This Entry Option is saved to the database
     * as well.
     *
     * @param newOption EnvironmentEntryOption to be added
     *
     * @throws IOException cannot connect to server or the server
     * had an exception while processing the request
     * @throws ServiceException passed through from the API
     */
    public void addOption(EnvironmentEntryOption newOption)
            throws IOException, ServiceException {
        // Load first so the size used as the append index counts the server's options.
        checkLazyLoad();
        final List<EnvironmentEntryOptionDBO> options = entry.getOptions();
        addOption(newOption, (options != null) ? options.size() : 0);
        setVariableType(EnvironmentEntryDBO.VariableType.PULLDOWN);
    }

    /**
     * Add a new Option for this Environment Entry at a specified
     * index.  This option is saved to the database as well.
     *
     * @param newOption Environment Entry Option to be added
     * @param index index at which to add the Option
     *
     * @throws IOException cannot connect to server or the server
     * had an exception while processing the request
     * @throws ServiceException passed through from the API
     */
    public void addOption(EnvironmentEntryOption newOption, int index)
        throws IOException, ServiceException {
        checkLazyLoad();
        // save the newOption to the db
        EnvironmentEntryOptionDBO option = newOption.option;
        entry.addOption(option, index);
        // The parent must be set before create(), because the option is saved through its own
        // wrapper.
        newOption.setParent(this);
        // Options are saved to the server only once this entry has a UUID. An unsaved entry keeps
        // them locally and sends them in the option list on create().
        if (!TextUtils.isEmpty(getUuid())) {
            newOption.create();
            // create() swaps a new DBO from the server into newOption.option, but the entry's list
            // still holds the object inserted above. This copies the server UUID onto that listed
            // object so the two stay in step.
            option.setUuid(newOption.option.getUuid());
        }
        // Adding any option turns the entry into a pulldown. This change is local until update().
        setVariableType(EnvironmentEntryDBO.VariableType.PULLDOWN);
    }

    /**
     * Remove an Option from the collection by UUID
     *
     * @param optionUuid the UUID of the Option to remove
     *
     * @throws IOException if socket cannot be opened to server or
     * server throws an exception while processing the request
     * @throws ServiceException passed through from the API
     */
    public EnvironmentEntryOption removeOption(String optionUuid)
        throws IOException, ServiceException {
        checkLazyLoad();
        // The server delete is skipped for an empty UUID, but the local removal below always runs.
        // A failed call leaves the local list intact.
        if (!TextUtils.isEmpty(optionUuid)) {
            conn.request(APIConstants.COMMAND_ENV_ENTRY_OPTION_DEL);
            conn.writeEntry("env.entry.option.uuid", optionUuid);
            conn.call();
        }
        EnvironmentEntryOptionDBO dead = entry.removeOption(optionUuid);
        // If nothing was removed, wrap() keeps the fresh empty DBO, so the result is never null.
        return new EnvironmentEntryOption(conn, this).wrap(dead);
    }

    /**
     * Remove an Option from the collection by index
     *
     * @param index the collection index of the Option to remove
     *
     * @throws IOException if socket cannot be opened to server or
     * server throws an exception while processing the request
     * @throws ServiceException passed through from the API
     */
    public EnvironmentEntryOption removeOption(int index)
        throws IOException, ServiceException {
        checkLazyLoad();
        // The bounds check comes before any server call. Server removal runs before local removal,
        // and an option without a UUID is removed locally only.
        if (index < 0 || index >= entry.getOptions().size()) {
            throw APIException.badIndex(index);
        }
        EnvironmentEntryOptionDBO dead = entry.getOption(index);
        String optionUuid = dead.getUuid();
        if (!TextUtils.isEmpty(optionUuid)) {
            conn.request(APIConstants.COMMAND_ENV_ENTRY_OPTION_DEL);
            conn.writeEntry("env.entry.option.uuid", optionUuid);
            conn.call();
        }
        entry.removeOption(index);
        return new EnvironmentEntryOption(conn, this).wrap(dead);
    }

    /**
     * Move an Option such that the client representation matches the database.
     * Moves the Option to the specified index in both the client and server
     * collections.
     *
     * @param fromIndex the original collection index of the Option
     * @param toIndex the desired collection index of the Option
     *
     * @throws IOException if socket cannot be opened to server or
     * server throws an exception while processing the request
     * @throws ServiceException passed through from the API
     */
    public EnvironmentEntry moveOption(int fromIndex, int toIndex)
        throws IOException, ServiceException {
        checkLazyLoad();
        if (fromIndex < 0 || fromIndex >= entry.getOptions().size()) {
            throw APIException.badIndex(fromIndex);
        }
        // toIndex must be an existing position, unlike copyOption(int, int) where it may equal the
        // size.
        if (toIndex < 0 || toIndex >= entry.getOptions().size()) {
            throw APIException.badIndex(toIndex);
        }
        // The server is told of the move only for a saved entry. The local move follows a
        // successful call.
        if (!TextUtils.isEmpty(entry.getUuid())) {
            conn.request(APIConstants.COMMAND_ENV_ENTRY_MOVE_OPTION);
            conn.writeEntry("env.entry.uuid", entry.getUuid());
            conn.writeEntry("env.entry.option.from.index", fromIndex);
            conn.writeEntry("env.entry.option.to.index", toIndex);
            conn.call();
        }
        entry.moveOption(fromIndex, toIndex);
        return this;
    }

    /**
     * Create a (@code copy) of an EnvironmentEntryOption.
     *
     * @param fromIndex collection index of the
     * EnvironmentEntryOption to be copied
     *
     * @return an EnvironmentEntryOption representing the copied object
     *
     * @throws ServiceException passed through from the API to indicate an
     * invalid index
     */
    public EnvironmentEntryOption copyOption(int fromIndex)
        throws ServiceException {
        try {
            // IOException is rethrown unchecked so this method only declares ServiceException. No
            // server call is made apart from the lazy load.
            checkLazyLoad();
        }
        catch (IOException ioe) {
            throw APIException.unexpected(ioe).wrap();
        }
        if (fromIndex < 0 || fromIndex >= entry.getOptions().size()) {
            throw APIException.badIndex(fromIndex);
        }
        return new EnvironmentEntryOption(conn, this).wrap(entry.copyOption(fromIndex));
    }

    /**
     * Copy an Option such that the client representation matches the database.
     * The EnvironmentEntryOption specified by fromIndex is inserted to the collection
     * at the specified toIndex.  If the Option exists in the database, then a
     * copy is created and inserted at toIndex.
     *
     * @param fromIndex the original collection index of the Option
     * @param toIndex the desired collection index of the Option
     *
     * @throws IOException if socket cannot be opened to server or
     * server throws an exception while processing the request
     * @throws ServiceException passed through from the API
     */
    public EnvironmentEntry copyOption(int fromIndex, int toIndex)
        throws IOException, ServiceException {
        checkLazyLoad();
        if (fromIndex < 0 || fromIndex >= entry.getOptions().size()) {
            throw APIException.badIndex(fromIndex);
        }
        // toIndex may equal the size, which appends. With 3 options, toIndex 3 puts the copy at
        // the end.
        if (toIndex < 0 || toIndex > entry.getOptions().size()) {
            throw APIException.badIndex(toIndex);
        }
        // The server copy is requested only for a saved entry. It is keyed by the option's UUID
        // and the target index, and the local copy follows a successful call.
        if (!TextUtils.isEmpty(getUuid()) && entry.getOptions() != null) {
            EnvironmentEntryOption option = getOption(fromIndex);
            if (option == null) {
                throw APIException.invalid("EnvOpt", "Ordinal");
            }
            String optUuid = option.getUuid();
            conn.request(APIConstants.COMMAND_ENV_ENTRY_COPY_OPTION);
            conn.writeEntry("env.entry.uuid", entry.getUuid());
            conn.writeEntry("env.entry.option.uuid", optUuid);
            conn.writeEntry("env.entry.option.to.index", toIndex);
            conn.call();
        }
        entry.copyOption(fromIndex, toIndex);
        return this;
    }

    private static EnvironmentEntryDBO readDBO(APIRequest req)
        throws APIException {
        // Returns null when the response holds no entry DBO. The options come from a separate list
        // key and may be null.
        Object data[] = req.getArray("env.entry.DBO");
        if (data == null) {
            return null;
        }
        EnvironmentEntryDBO entry = new EnvironmentEntryDBO().fromArray(data);
        entry.setOptions(getOptions(req));
        return entry;
    }

    /**
     * Converts the array return into proper EnvironmentEntryOptionDBO list.
     *
     * @param resp APIRequest returned from the initial request
     *
     * @return List<EnvironmentEntryOptionDBO> EnvEntryOptions list
     *
     * @throws APIException if error occurs with EnvironmentEntryOptionDBO
     * member
     */
    private static List<EnvironmentEntryOptionDBO> getOptions(APIRequest resp)
        throws APIException {
        Object list[] = resp.getArray("env.entry.option.LIST");
        // Null when the key is absent, as opposed to an empty list when it is present but empty.
        // Each element must be an Object[].
        if (list == null) {
            return null;
        }
        List<EnvironmentEntryOptionDBO> options =
            new ArrayList<EnvironmentEntryOptionDBO>(list.length);
        for (Object option : list) {
            options.add(new EnvironmentEntryOptionDBO().fromArray((Object[])option));
        }
        return options;
    }

    private void writeDBOAndOptions(APIClientConnection conn)
        throws IOException {
        conn.writeEntry("env.entry.DBO", entry);
        writeEnvEntryOptions(conn);
    }

    private void writeEnvEntryOptions(APIClientConnection conn)
        throws IOException {
        List<EnvironmentEntryOptionDBO> options = entry.getOptions();
        // A null or empty option list is not written at all.
        if (options != null && options.size() > 0) {
            conn.writeEntry("env.entry.option.LIST", new ArrayList(options));
        }
    }

    /**
     * Get this Environment Entry's Uuid
     *
     * @return String Environment Entry's Uuid
     */
    public String getUuid() {
        return entry.getUuid();
    }

    @Deprecated
    public int getEntryId() {
        // Returns the sequence, the same value as getSequence().
        return entry.getSequence();
    }

    /**
     * Get this Environment Entry's sequence number
     *
     * @return int sequence number
     */
    public int getSequence() {
        return entry.getSequence();
    }

    @Deprecated
    public int getEnvGroupId() {
        // Maps the parent environment's UUID to its legacy integer id.
        return LegacyIdMap.getInstance().getLegacyIdByUuid(entry.getEnvironmentUuid());
    }

    /**
     * Get this Environment Entry's parent Environment's Uuid
     *
     * @return String parent Environment's Uuid
     */
    public String getEnvironmentUuid() {
        return entry.getEnvironmentUuid();
    }

    /**
     * Get this Environment Entry's action
     *
     * @return EnvironmentEntryDBO.Action this Environment Entry's Action
     */
    public EnvironmentEntryDBO.Action getAction() {
        return entry.getAction();
    }

    /**
     * Get the Uuid of the Environment included by this Environment Entry
     *
     * @return String Uuid of the Environment included by this Environment Entry
     */
    public String getIncludedEnvUuid() {
        return entry.getIncludedUuid();
    }

    /**
     * Get this Environment Entry's mode
     *
     * @return EnvironmentEntryDBO.Mode this Environment Entry's Mode
     */
    public EnvironmentEntryDBO.Mode getMode() {
        return entry.getMode();
    }

    /**
     * Get this Environment Entry's variable type
     *
     * @return EnvironmentEntryDBO.VariableType this Environment Entry's variable type
     */
    public EnvironmentEntryDBO.VariableType getVariableType() {
        return entry.getVariableType();
    }

    /**
     * Get this Environment Entry's Parameter name
     *
     * @return String this Environment Entry's Parameter
     */
    public String getParameterName() {
        return entry.getParameterName();
    }

    /**
     * Get this Environment Entry's Parameter value
     *
     * @return String this Environment Entry's Parameter Value
     */
    public String getParameterValue() {
        return entry.getParameterValue();
    }

    /**
     * Get the Uuid of the this Environment Entry's default Option
     *
     * @return String Uuid of the this Environment Entry's default Option
     */
    public String getDefaultOptionUuid() {
        return entry.getDefaultOptionUuid();
    }

    /**
     * Get the Environment containing this EnvironmentEntry
     *
     * @return Environment which contains this EnvironmentEntry
     */
    public Environment getParent() {
        return parent;
    }

    /**
     * Get a List of this Environment Entry's Options
     *
     * @return List<EnvironmentEntryOption> the Options used by this Environment Entry
     */
    public List<EnvironmentEntryOption> getOptions() {
        // May make a server call. The result is never null, and its wrappers share the entry's own
        // DBOs, so setters on them change this entry.
        checkLazyLoadNoEx();

        List<EnvironmentEntryOptionDBO> options = entry.getOptions();
        List<EnvironmentEntryOption> apiOptions = new ArrayList<EnvironmentEntryOption>();
        if (options != null) {
            for (EnvironmentEntryOptionDBO option : options) {
                apiOptions.add(new EnvironmentEntryOption(conn, this).wrap(option));
            }
        }
        return apiOptions;
    }

    /**
     * Get the number of options configured for this Environment Entry.
     *
     * @return int the number of entry options
     */
    public int getOptionCount() {
        checkLazyLoadNoEx();
        final List<EnvironmentEntryOptionDBO> options = entry.getOptions();
        return (options != null) ? options.size() : 0;
    }

    /**
     * Get an Environment Entry Option by collection index
     *
     * @param index int the collection index of the desired option
     *
     * @return EnvironmentEntryOption the option
     *
     * @throws APIException if the index is out of range
     */
    public EnvironmentEntryOption getOption(int index)
        throws APIException {
        List<EnvironmentEntryOption> options = getOptions();
        // Valid indices run from 0 to the option count minus one.
        if (index < 0 || index >= options.size()) {
            throw APIException.badIndex(index);
        }

        return getOptions().get(index);
    }

    /**
     * Get an Environment Entry Option by Uuid of the option.
     *
     * @param uuid String the UUID of the Option to be returned
     *
     * @return EnvironmentEntryOption the option or null if not found
     */
    public EnvironmentEntryOption getOption(String uuid) {
        // No lazy load here: only options already held are searched. Returns null when the UUID is
        // not found.
        EnvironmentEntryOptionDBO option = entry.getOption(uuid);
        return (option != null) ? (new EnvironmentEntryOption(conn, this).wrap(option)) : null;
    }

    /**
     * Set the Action for this Environment Entry
     */
    public void setAction(EnvironmentEntryDBO.Action action) {
        entry.setAction(action);
    }

    /**
     * Set the UUID of the included Environment for this
     * EnvironmentEntry
     *
     * @param envuuid UUID of the Environment to be included
     */
    public void setIncludedEnvUuid(String envuuid) {
        entry.setIncludedUuid(envuuid);
    }

    /**
     * Set the Mode for this Environment Entry
     */
    public void setMode(EnvironmentEntryDBO.Mode mode) {
        entry.setMode(mode);
    }

    /**
     * Set the variable type for this Environment Entry.
     * @param newVariableType Variable type for this Environment Entry.
     */
    public void setVariableType(EnvironmentEntryDBO.VariableType newVariableType) {
        this.entry.setVariableType(newVariableType);
    }

    /**
     * Set the parameter name for this Environment Entry
     */
    public void setParameterName(String parameterName) {
        entry.setParameterName(parameterName);
    }

    /**
     * Set the parameter value for this Environment Entry
     */
    public void setParameterValue(String parameterValue) {
        entry.setParameterValue(parameterValue);
    }

    /**
     * Set the Uuid of the default Option for this
     * EnvironmentEntry
     *
     * @param uuid UUID of the default Option
     */
    public void setDefaultOptionUuid(String uuid) {
        entry.setDefaultOptionUuid(uuid);
    }

    /**
     * Sets the EnvironmentEntry's parent Environment.
     * Needed for methods related to the collection.
     * This method is not intended to be used by developers.
     *
     * @param newParent Environment which parents this EnvironmentEntry
     */
    void setParent(Environment newParent) {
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
        builder.append("[").append(entry.toString()).append("]");
        return builder.toString();
    }

    /**
     * Create a (@code copy) of an EnvironmentEntry.
     *
     * @return a EnvironmentEntry representing the copied object
     *
     */
    @Override
    public EnvironmentEntry clone() {
        // Loads the options first so the copy carries them. The copy shares this connection and
        // parent.
        checkLazyLoadNoEx();
        EnvironmentEntry newEntry = new EnvironmentEntry(conn, parent);
        return newEntry.wrap(entry.clone());
    }
}
