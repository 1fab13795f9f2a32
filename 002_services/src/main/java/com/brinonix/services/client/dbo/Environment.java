package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.EnvironmentDBO;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of environment parameters (entries), which may be associated with a snapshot.
 */
public final class Environment {
    
    /** Class reference constant. */
    public static final Class<Environment> CLASS = Environment.class;
    
    // instance data --------------------------------------
    
    private EnvironmentDBO env;
    /**
     * Shared by every Environment and EnvironmentEntry this object hands out, so all their server
     * calls go over the same connection.
     */
    private final APIClientConnection conn;
    
    // constructors --------------------------------------
    
    /**
     * Constructs the Environment from an API connection object that can be
     * used to make remote service calls.
     * 
     * @param conn APIClientConnection object that can be used to make calls to the services.
     */
    public Environment(APIClientConnection conn) {
        // Passing null makes the private constructor supply an empty EnvironmentDBO, so env is
        // never null after construction.
        this(conn, null);
    }
    
    /**
     * A null env is replaced by a fresh EnvironmentDBO; callers that wrap a server reply can pass
     * its DBO straight through.
     */
    private Environment(APIClientConnection conn, EnvironmentDBO env) {
        if (env == null) {
            env = new EnvironmentDBO();
        }
        this.conn = conn;
        this.env  = env;
    }
    
    /**
     * Replaces the held DBO only when the server returned one. On a null reply this object keeps
     * its previous local state instead of losing it.
     */
    private Environment wrap(EnvironmentDBO env) {
        if (env != null) {
            this.env = env;
        }
        return this;
    }
    
    // services --------------------------------------
    
    /**
     * Retrieves the list of environments from the server.
     * 
     * @param conn          APIClientConnection object that can be used to make calls to the services.
     * @return              List of Environment objects, or null if the server returned no list.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix server error occurred.
     */
    public static List<Environment> findAll(APIClientConnection conn)
            throws IOException, ServiceException {
        
        // Each call starts a request with its operation code, then adds named entries, then sends
        // with call(); that order is the same in every service method here.
        conn.request(APIConstants.COMMAND_ENV_GROUP_FIND_ALL);
        // Yields null, not an empty list, when the reply has no "env.LIST"; the environments in
        // the list carry no entries because only the DBO array of each item is read.
        return getList(conn, conn.call());
    }

    /**
     * Retrieves the environments from the server that belong to the specified snapshot set.
     * 
     * @param conn          APIClientConnection object that can be used to make calls to the services.
     * @param envSnapshotSet UUID for the snapshot set.
     * @return              List of Environment objects, or null if the server returned no list.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix server error occurred.
     */

    public static List<Environment> findBySet(APIClientConnection conn, String envSnapshotSet)
            throws IOException, ServiceException {
        
        conn.request(APIConstants.COMMAND_ENV_GROUP_FIND_BY_SET);
        conn.writeEntry("env.set.uuid", envSnapshotSet);
        return getList(conn, conn.call());
    }    
    
    /**
     * Finds the environment specified by ID.
     * @deprecated Use findByUuid() instead.
     * 
     * @param conn          APIClientConnection object that can be used to make calls to the services.
     * @param envGroupId    Legacy identifier for an Environment.
     * @return              Environment object.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix server error occurred.
     * @see Environment#findByUuid(APIClientConnection, String)
     */
    @Deprecated
    public static Environment findById(APIClientConnection conn, int envGroupId)
            throws IOException, ServiceException {
        
        // Falls back to the legacy number written as text when the map has no UUID for it, for
        // example 42 becomes "42", and lets the server decide whether that matches.
        String envUuid = LegacyIdMap.getInstance().getUuidByLegacyId(envGroupId);
        envUuid = (envUuid != null) ? envUuid : (""+envGroupId);
        return findByUuid(conn, envUuid);
    }

    /**
     * Finds the environment specified by the UUID.
     * 
     * @param conn              APIClientConnection object that can be used to make calls to the services.
     * @param environmentUuid   Unique identifier for the Environment.
     * @return                  Environment object, or null if none was found.
     * @throws IOException      A network error occurred.
     * @throws ServiceException       A BrinoNix server error occurred.
     */
    public static Environment findByUuid(APIClientConnection conn, String environmentUuid)
                throws IOException, ServiceException {
            
            conn.request(APIConstants.COMMAND_ENV_GROUP_FIND_UUID);
            conn.writeEntry("env.uuid", environmentUuid);
            return readEnvironment(conn, conn.call());
        }

    /**
     * Finds the environment specified by name.
     * <p>
     * To limit the search to a specific snapshot, use findByNameAndSnapshot().
     * 
     * @param conn               APIClientConnection object that can be used to make calls to the services.
     * @param environmentName    Name of the Environment.
     * @return                   Environment object, or null if none was found.
     * @throws IOException       A network error occurred.
     * @throws ServiceException        A BrinoNix server error occurred.
     * @see Environment#findByNameAndSnapshot(APIClientConnection, String, String)
     */
    public static Environment findByName(APIClientConnection conn, String environmentName)
                throws IOException, ServiceException {
            
            conn.request(APIConstants.COMMAND_ENV_GROUP_FIND_NAME_AND_SNAPSHOT);
            conn.writeEntry("env.name", environmentName);
            return readEnvironment(conn, conn.call());
        }
    
    /**
     * Finds the environment specified by the name within the specified snapshot.
     * 
     * @param conn                APIClientConnection object that can be used to make calls to the services.
     * @param environmentName     Name of the Environment.
     * @param snapshotUuid        Unique identifier of the snapshot.
     * @return                    Environment object, or null if none was found.
     * @throws IOException        A network error occurred.
     * @throws ServiceException         A BrinoNix server error occurred.
     * @see Environment#findByName(APIClientConnection, String)
     */
    public static Environment findByNameAndSnapshot(APIClientConnection conn, 
                String environmentName,
                String snapshotUuid)
            throws IOException, ServiceException {
        
        // Uses the same operation code as findByName; the extra "snapshot.uuid" entry is what
        // narrows the lookup to one snapshot.
        conn.request(APIConstants.COMMAND_ENV_GROUP_FIND_NAME_AND_SNAPSHOT);
        conn.writeEntry("env.name", environmentName);
        conn.writeEntry("snapshot.uuid", snapshotUuid);
        return readEnvironment(conn, conn.call());
    }
    
    /**
     * Creates the environment including the environment entry list on the server and updates 
     * this object with the new values.
     * 
     * @return              Environment object.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix server error occurred.
     */
    public Environment create()
            throws IOException, ServiceException {
        
        conn.request(APIConstants.COMMAND_ENV_GROUP_ADD);
        // Sends the entry list with the DBO, so entries added locally before the first save are
        // created together with the environment.
        writeDBOAndEntries();
        
        // Loads the server's copy into this object, including the UUID it assigned. Because wrap
        // ignores null, a reply with no DBO leaves the local data unchanged.
        return wrap(readDBO(conn.call()));
    }

    /**
     * Updates this environment's data only (not the environment entries) on the server.
     * The local entries are kept.
     * 
     * @return              Environment object.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix server error occurred.
     */
    public Environment update()
            throws IOException, ServiceException {
        
        conn.request(APIConstants.COMMAND_ENV_GROUP_UPD);
        conn.writeEntry("env.DBO", env);

        // The entries are saved before the call because readDBO replaces them with whatever list
        // the reply has, possibly null. Restoring them afterwards keeps the local entries, as the
        // method promises.
        List<EnvironmentEntryDBO> entries = env.getEntries();
        // This local variable shadows the field; the field is only replaced by the wrap call
        // below.
        EnvironmentDBO env = readDBO(conn.call());
        env.setEntries(entries);

        // If the reply has no DBO, readDBO returns null and the setEntries call above throws
        // NullPointerException before wrap runs.
        return wrap(env);
    }
    
    
    /**
     * Deletes this environment from the server and clears its UUID.
     * 
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix server error occurred.
     */
    public void delete()
            throws IOException, ServiceException {
        
        // The UUID is written into the request first and cleared afterwards. The UUID is cleared
        // even if call() then fails, so this object behaves as unsaved from that point.
        conn.request(APIConstants.COMMAND_ENV_GROUP_DEL);
        conn.writeEntry("env.uuid", getUuid());
        env.setUuid(null);
        conn.call();
    }

    /**
     * Copies this live environment into the specified snapshot on the server and returns
     * the copy. This object is not changed.
     * 
     * @param destinationSnapshotUuid  UUID of the destination snapshot.
     * @param control           Controls whether environment includes are followed; may be null.
     * @return                  The copied Environment object.
     * @throws ServiceException       The arguments are invalid or the operation failed.
     * @throws IOException      A network error occurred.
     */
    public Environment snapshot(String destinationSnapshotUuid, SnapshotRequest control)
            throws IOException, ServiceException {
        
        // Checks that the environment is live before anything goes to the server, and fails fast
        // on an empty destination.
        env.checkLive(); 
        if (TextUtils.isEmpty(destinationSnapshotUuid)) {
            throw APIException.invalid("Snapshot", "UUID");
        }
        // A null control means includes are not followed.
        boolean followIncs = (control != null) ? control.shouldEnvironmentsFollowIncludes() : false;
        
        conn.request(APIConstants.COMMAND_ENV_GROUP_CREATE_SNAPSHOT);
        conn.writeEntry("env.uuid", getUuid());
        conn.writeEntry("snapshot.uuid", destinationSnapshotUuid);
        conn.writeEntry("snapshot.env.follow.includes", followIncs);
        APIRequest resp = conn.call();
        // The copy gets its own wrapper around the returned DBO so this object's data is left
        // untouched; if the reply has no DBO the copy is an empty, unsaved Environment.
        return new Environment(conn).wrap(readDBO(resp));
    }
    
    /**
     * Makes this live environment the default environment of its snapshot on the server
     * and marks this object as the default.
     * 
     * @param propagateDefault  Whether the server should propagate the default setting.
     * @throws ServiceException       The arguments are invalid or the operation failed.
     * @throws IOException      A network error occurred.
     */
    public void makeDefaultSnapshot(boolean propagateDefault)
            throws IOException, ServiceException {
        
        env.checkLive();
        // The environment must already belong to a snapshot; the server is told only the
        // environment UUID, not the snapshot.
        if (TextUtils.isEmpty(env.getSnapshotUuid())) {
            throw APIException.invalid("Snapshot", "UUID");
        }
        
        conn.request(APIConstants.COMMAND_ENV_GROUP_MAKE_DEFAULT_SNAPSHOT);
        conn.writeEntry("env.uuid", env.getUuid());
        conn.writeEntry("snapshot.propagate.default", propagateDefault);
        conn.call();
        // The local flag is set only after call() returns, so a failed call leaves it unchanged.
        env.setDefaultSnapshot(true);
}

    /**
     * Moves this live environment to the specified snapshot on the server and updates
     * this object with the returned values.
     * 
     * @param destinationSnapshotUuid  UUID of the destination snapshot.
     * @param control               Controls whether environment includes are followed; may be null.
     * @return                      Environment object.
     * @throws ServiceException           The arguments are invalid or the operation failed.
     * @throws IOException          A network error occurred.
     */
    public Environment moveToSnapshot(String destinationSnapshotUuid, SnapshotRequest control)
            throws IOException, ServiceException {
        
        env.checkLive();
        if (TextUtils.isEmpty(destinationSnapshotUuid)) {
            throw APIException.invalid("Snapshot", "UUID");
        }
        boolean followIncs = (control != null) ? control.shouldEnvironmentsFollowIncludes() : false;
                
            conn.request(APIConstants.COMMAND_ENV_GROUP_MOVE_TO_SNAPSHOT);
            conn.writeEntry("env.uuid", getUuid());
            conn.writeEntry("snapshot.uuid", destinationSnapshotUuid);
            conn.writeEntry("snapshot.env.follow.includes", followIncs);
            // Same request layout as snapshot(), but the reply replaces this object's data instead
            // of making a new object.
            return wrap(readDBO(conn.call()));
}

    /**
     * Moves this live environment to the specified snapshot set on the server and updates
     * this object with the returned values.
     * 
     * @param snapshotSetUuid       UUID of a snapshot set.
     * @return                      Environment object.
     * @throws ServiceException           The arguments are invalid or the operation failed.
     * @throws IOException          A network error occurred.
     */
    public Environment moveToSet(String snapshotSetUuid)
            throws IOException, ServiceException {
        
        // Unlike the snapshot moves, an empty set UUID is not rejected here and is sent to the
        // server as given.
        env.checkLive();
            conn.request(APIConstants.COMMAND_ENV_GROUP_MOVE_TO_SET); 
            conn.writeEntry("env.uuid", getUuid());
            conn.writeEntry("env.set.uuid", snapshotSetUuid);
            return wrap(readDBO(conn.call()));
    }

    /**
     * Adds an environment entry to the end of the list. If this environment is live,
     * the entry is also created on the server.
     *
     * @param newEntry              The EnvironmentEntry object to be added.
     * @throws IOException          A network error occurred.
     * @throws ServiceException           A BrinoNix API error occurred.
     */
    public void addEntry(EnvironmentEntry newEntry)
            throws IOException, ServiceException {
        // Appending means inserting at index size(), which is the position just past the last
        // entry.
        addEntry(newEntry, env.getEntries().size());
    }

    /**
     * Adds an environment entry to the list at the given position. If this environment
     * is live, the entry is also created on the server.
     * 
     * @param newEntry              The EnvironmentEntry object to be added.
     * @param index                 The ordinal position for the newEntry.
     * @throws IOException          A network error occurred.
     * @throws ServiceException           A BrinoNix API error occurred.
     */
    public void addEntry(EnvironmentEntry newEntry, int index)
            throws IOException, ServiceException {
        
        // The entry goes into the local list first. When live, the server create follows, and its
        // UUID is copied onto the element now at index.
        env.addEntry(newEntry.entry, index);
        newEntry.setParent(this);
        if (env.isLive()) {
            newEntry.create();
            // The DBO at index is updated directly, so the UUID is stored even though create() may
            // have replaced newEntry's own DBO.
            env.getEntries().get(index).setUuid(newEntry.getUuid());
        }
    }

    /**
     * Deletes the specified environment entry from this environment. If the environment hasn't
     * been saved then the API is not called (a purely local operation).
     * Otherwise the API is called to delete the environment entry.
     * 
     * @param parameterName         Name of the parameter for the environment entry.
     * 
     * @return                      The removed EnvironmentEntry object, or null if there is no such entry.
     * @throws IOException          A network error occurred.
     * @throws  ServiceException          A BrinoNix API error occurred.
     */
    public EnvironmentEntry removeEntry(String parameterName)
            throws IOException, ServiceException {
            
        EnvironmentEntryDBO entry = env.getEntry(parameterName);
            // Sequence numbers start at 1, so an entry with sequence 3 is removed from list index
            // 2.
            return (entry != null) ? removeEntry(entry.getSequence()-1) : null;
        }

    /**
     * Deletes the specified environment entry from this environment. If the environment hasn't
     * been saved then the API is not called (a purely local operation).
     * Otherwise the API is called to delete the environment entry.
     *
     * @param index                 Ordinal position of the environment entry.
     * 
     * @return                      The removed EnvironmentEntry object.
     * @throws IOException          A network error occurred.
     * @throws ServiceException           A BrinoNix API error occurred.
     */
    public EnvironmentEntry removeEntry(int index) throws IOException, ServiceException {
        
        // Valid indexes run from 0 to size-1.
        if ((index < 0) || (index >= env.getEntries().size())) {
            throw APIException.badIndex(index);
        }
        EnvironmentEntryDBO entry = env.getEntries().get(index);
        
        // A saved environment (non-empty UUID) deletes the entry on the server before the local
        // list changes. If the call fails the local list keeps the entry.
        if (!TextUtils.isEmpty(env.getUuid())) {
            entry.checkLive();
            conn.request(APIConstants.COMMAND_ENV_ENTRY_DEL);
            conn.writeEntry("env.uuid", entry.getEnvironmentUuid());
            conn.writeEntry("env.entry.uuid", entry.getUuid());
            conn.call();
        }
        // The returned object wraps the DBO that was taken out of the list, so it is detached from
        // the environment's list.
        return new EnvironmentEntry(conn, this).wrap(env.removeEntry(index));
    }

    /**
     * Moves the specified environment entry within the list of the environment's 
     * entries. The entries are specified using the entry index.
     * <p>
     * If this environment has been saved, the change is also made on the server.
     * 
     * @param fromIndex         Index of the environment entry to move.
     * @param toIndex           Index in the list to which to move the entry.
     * @return                  This Environment object.
     * @throws IOException      A network error occurred.
     * @throws ServiceException       A BrinoNix API error occurred.
     */
    public Environment moveEntry(int fromIndex, int toIndex)
            throws IOException, ServiceException {
        // Both indexes must point at existing entries, so toIndex is limited to size-1.
        if ((fromIndex < 0) || (fromIndex >= env.getEntries().size())) {
            throw APIException.badIndex(fromIndex);
        }
        if ((toIndex < 0) || (toIndex >= env.getEntries().size())) {
            throw APIException.badIndex(toIndex);
        }
            
        // The server move happens first; the local list moves only if that call returns without an
        // exception.
        if (!TextUtils.isEmpty(env.getUuid())) {
            conn.request(APIConstants.COMMAND_ENV_MOVE_ENTRY);
            conn.writeEntry("env.uuid", env.getUuid());
            conn.writeEntry("env.from.index", fromIndex);
            conn.writeEntry("env.to.index", toIndex);
            conn.call();
        }
        env.moveEntry(fromIndex, toIndex);
        return this;
    }

    /**
     * Copies the environment entry at the given index locally, without a server call.
     * 
     * @param fromIndex         Index of the environment entry to copy.
     * @return                  The copied EnvironmentEntry object.
     * @throws ServiceException       The index is out of range.
     */
    public EnvironmentEntry copyEntry(int fromIndex)
            throws ServiceException {

        if ((fromIndex < 0) || (fromIndex >= env.getEntries().size())) {
            throw APIException.badIndex(fromIndex);
        }
        // Purely local: the copy gets no server UUID and is not added to the server.
        return new EnvironmentEntry(conn, this).wrap(env.copyEntry(fromIndex));
    }
    
    /**
     * Copies the specified environment entry of this environment to the specified 
     * position in the same list. If this environment has been saved, the copy is also
     * made on the server and the copy gets the UUID returned by the server.
     * 
     * @param fromIndex         Index of the environment entry to copy.
     * @param toIndex           Index in the list to which to copy the entry.
     * @return                  This Environment object.
     * @throws IOException      A network error occurred.
     * @throws ServiceException       A BrinoNix API error occurred.
     */
    public Environment copyEntry(int fromIndex, int toIndex)
            throws IOException, ServiceException {
        
        if ((fromIndex < 0) || (fromIndex >= env.getEntries().size())) {
            throw APIException.badIndex(fromIndex);
        }
        // toIndex may equal size, which means the copy is appended after the last entry.
        if ((toIndex < 0) || (toIndex > env.getEntries().size())) {
            throw APIException.badIndex(toIndex);
        }
        // Stays null for an unsaved environment, so the local copy then has no UUID.
        String envUuid = null;
        if (!TextUtils.isEmpty(getUuid()) && env.getEntries() != null) {
            conn.request(APIConstants.COMMAND_ENV_COPY_ENTRY);
            EnvironmentEntry envEntry = getEntry(fromIndex);
            if (envEntry==null) {
                throw APIException.badIndex(fromIndex);
            }
            
            conn.writeEntry("env.uuid", env.getUuid());
            conn.writeEntry("env.entry.uuid", envEntry.getUuid());
            conn.writeEntry("env.to.index", toIndex);
            envUuid = readEnvEntryUuid(conn.call());
        }
        env.copyEntry(fromIndex, toIndex);
        // Fetches the copy by toIndex; this relies on env.copyEntry placing the copy exactly at
        // toIndex.
        env.getEntries().get(toIndex).setUuid(envUuid);
        
        return this;
    }
    

    
    // data methods --------------------------------------
    
    
    private static EnvironmentDBO readDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("env.DBO");
        if (data == null) {
            return null;
        }
        // The entries come from a separate "env.entry.LIST" entry in the same reply; if it is
        // absent the entries are set to null.
        EnvironmentDBO env = new EnvironmentDBO().fromArray(data);
        env.setEntries(getEntries(resp));
        return env;
    }

    private static List<EnvironmentEntryDBO> getEntries(APIRequest resp) throws APIException {
        Object[] list = resp.getArray("env.entry.LIST");
        if (list == null) {
            return null;
        }
        List<EnvironmentEntryDBO> entries = new ArrayList<EnvironmentEntryDBO>(list.length);
        for (Object entry : list) {
            // Each list element is itself an array of fields for one entry.
            entries.add(new EnvironmentEntryDBO().fromArray((Object[])entry));
        }
        return entries;
    }
    
    private void writeDBOAndEntries()
            throws IOException {
        
        conn.writeEntry("env.DBO", env);
        writeEnvironmentEntries();
    }
    
    private void writeEnvironmentEntries()
            throws IOException {
        
        List<EnvironmentEntryDBO> entries = env.getEntries();
        if ((entries != null) && (entries.size() > 0)) {
            // The list is sent as a new ArrayList, and only when non-empty, so an environment with
            // no entries sends no entry list at all.
            conn.writeEntry("env.entry.LIST", new ArrayList<EnvironmentEntryDBO>(entries));
        }
    }
    
    private String readEnvEntryUuid(APIRequest req) {
        // Returns null when the reply has no entry UUID.
        return req.getString("env.entry.uuid", null);
    }

    private static Environment readEnvironment(APIClientConnection conn, APIRequest req)
                throws APIException {
            
            EnvironmentDBO env = readDBO(req);
            // Yields null when the reply has no environment, which the find methods pass on as
            // "not found".
            return (env != null) ? new Environment(conn, env) : null;
        }

    private static List<Environment> getList(APIClientConnection conn, APIRequest resp)
                throws APIException {
            
        Object[] list = resp.getArray("env.LIST");
        if (list == null) {
            return null;
        }
        List<Environment> envs = new ArrayList<Environment>(list.length);
        for (Object group : list) {
            envs.add(new Environment(conn, new EnvironmentDBO().fromArray((Object[])group)));
            }
        return envs;
    }
    
    @Override
    public Environment clone() {
        Environment newEnv = new Environment(conn);
        // The copy gets its own cloned DBO but shares the connection; the clone is not saved on
        // the server on its own.
        newEnv.env = env.clone();
        return newEnv;
    }
    
    // property methods --------------------------------------
    
    /**
     * Returns a string representation of this environment.
     * 
     * @return String representation of the object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[")
            .append(env.toString())
            .append("]");
        return builder.toString();
    }
    
    /**
     * Identifies the environment.
     * 
     * @return Unique UUID for this environment.
     */
    public String getUuid() {
        // Empty or null for an environment that has not been saved; several methods use this to
        // choose between local-only and server work.
        return env.getUuid();
    }

    /** @deprecated Use {@link #getUuid()} instead. */
    @Deprecated
    public int getEnvGroupId() {
            return LegacyIdMap.getInstance().getLegacyIdByUuid(getUuid());
    }
    
    /**
     * Identifies the level of the environment.
     * 
     * @return Value that represents the level.
     */
    public int getLevel() {
        return env.getLevel();
    }

    /**
     * Names the environment.
     * 
     * @return Name of this environment.
     */
    public String getName() {
        return env.getName();
    }

    /**
     * Identifies the snapshot associated with the environment.
     * 
     * @return UUID of the snapshot.
     */
    public String getSnapshotUuid() {
        return env.getSnapshotUuid();
    }

    /**
     * Identifies the snapshot set associated with the environment.
     * 
     * @return UUID of the snapshot set.
     */
    public String getSnapshotSetUuid() {
        return env.getSnapshotSetUuid();
    }

    /**
     * Indicates if the environment is the default environment of the snapshot associated
     * with this environment.
     * <p>
     * Use the makeDefaultSnapshot() method to set this on the server.
     * 
     * @return True if this environment is the default of its snapshot.
     */
    public boolean isDefaultSnapshot() {
        return env.isDefaultSnapshot();
    }

    /**
     * Identifies the snapshot UUID from which the environment was snapshot.
     * 
     * @return Parent snapshot UUID of the environment.
     */
    public String getParentSnapshotUuid() {
        return env.getParentUuid();
    }
    
    /**
     * The List of entries (represented by EnvironmentEntry objects) for this environment.
     * 
     * @return Environment entries of the environment; empty if there are none.
     */
    public List<EnvironmentEntry> getEntries() {
        List<EnvironmentEntryDBO> entries = env.getEntries();
        // A new list of fresh wrappers is built on every call, so adding to or removing from it
        // does not change the environment. Changing a wrapped entry does change the environment,
        // because the wrapper holds the same DBO.
        List<EnvironmentEntry> apiEntries = new ArrayList<EnvironmentEntry>();
        if (entries != null) {
            for (EnvironmentEntryDBO entry : entries) {
                apiEntries.add(new EnvironmentEntry(conn, this).wrap(entry));
            }
        }
        return apiEntries;
    }

    /**
     * The EnvironmentEntry object at the given index.
     * 
     * @param index Index ordinal.
     * @throws APIException Thrown if index is out of range.
     * 
     * @return EnvironmentEntry object for the index entry.
     */
    public EnvironmentEntry getEntry(int index) throws APIException {
        List<EnvironmentEntry> entries = getEntries();
        // Valid indexes run from 0 to size-1.
        if ((index >= 0) && (index < entries.size())) {
            // The list is built a second time here; the element returned wraps the same DBO either
            // way.
            return getEntries().get(index);
        } else {
            throw APIException.badIndex(index);
        }
    }

    /**
     * The EnvironmentEntry object corresponding to the name of the parameter.
     * 
     * @param parameterName Name of parameter to return.
     * 
     * @return EnvironmentEntry object for the named parameter or null if there is no such entry.
     */
    public EnvironmentEntry getEntry(String parameterName) {
        EnvironmentEntryDBO entry = env.getEntry(parameterName);
        
        return  (entry != null) ? new EnvironmentEntry(conn, this).wrap(entry) : null;
    }

    public void setLevel(int level) {
        env.setLevel(level);
    }
    

    public void setName(String name) {
        env.setName(name);
    }
}
