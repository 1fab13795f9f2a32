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
 * Environment Entry contains the name and value of a parameter of an environment.
 */
public final class EnvironmentEntry {
    
    /** Class reference constant. */
    public static final Class<EnvironmentEntry> CLASS = EnvironmentEntry.class;
    
    // instance data --------------------------------------
    
    private Environment parent;
    /**
     * Package-visible so Environment can insert the same DBO into its list; this shared DBO is why
     * later changes to this object show up in the parent.
     */
    EnvironmentEntryDBO entry = new EnvironmentEntryDBO();
    private final APIClientConnection conn; 
    
    // constructors --------------------------------------
    /**
     * Create an EnvironmentEntry object initialized from the connection object and
     * association with an instance of an Environment object.
     * @param conn
     * @param newParent
     */
    public EnvironmentEntry(APIClientConnection conn, Environment newParent) {
        this.conn = conn;
        this.parent = newParent;
    }
    
    /**
     * A null DBO leaves the current one in place, so a reply without data does not wipe the local
     * values.
     */
    EnvironmentEntry wrap(EnvironmentEntryDBO entry) {
        if (entry != null) {
            this.entry = entry;
        }
        return this;
    }
    
    // services --------------------------------------
    
    /**
     * Finds an environment entry with the specified UUID.
     * 
     * @param conn              Connection object.
     * @param envEntryUuid      UUID of the environment entry.
     * @return              The EnvironmentEntry object, or null if none was found.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix API error occurred.
     */
    public static EnvironmentEntry findByUuid(APIClientConnection conn, String envEntryUuid)
            throws IOException, ServiceException {
        
        conn.request(APIConstants.COMMAND_ENV_ENTRY_FIND_UUID);
        conn.writeEntry("env.entry.uuid", envEntryUuid);
        EnvironmentEntryDBO entry = readDBO(conn.call());
        // The entry comes back with no parent environment, so delete() on it fails until setParent
        // is called.
        return  (entry != null) ? new EnvironmentEntry(conn, null).wrap(entry) : null;
    }

    /**
     * Creates a new environment entry on the server for this environment entry 
     * and return a loaded, live EnvironmentEntry.
     * 
     * @return              The EnvironmentEntry object.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix API error occurred.
     */
    EnvironmentEntry create()
            throws IOException, ServiceException {
        
        // Entries are created only through Environment.addEntry, which first inserts this DBO into
        // the parent and then copies the resulting UUID.
        conn.request(APIConstants.COMMAND_ENV_ENTRY_ADD);
        writeDBOAndOptions(conn);
        return wrap(readDBO(conn.call()));
    }

    /**
     * Updates this EnvironmentEntry data to the server, if it belongs to an environment.
     * 
     * @return              The EnvironmentEntry object.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix API error occurred.
     */
    public EnvironmentEntry update()
            throws IOException, ServiceException {
        // Entries not attached to a saved environment are left local and the method does nothing.
        if (!TextUtils.isEmpty(getEnvironmentUuid())) {
            conn.request(APIConstants.COMMAND_ENV_ENTRY_UPD);
            writeDBOAndOptions(conn);
            conn.call();
        }
        return this;
    }

    /**
     * Removes this environment entry from its parent environment, and from the server
     * if the environment has been saved.
     * 
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix API error occurred.
     */
    public void delete()
            throws IOException, ServiceException {
        // Sequence is one-based while removeEntry takes a zero-based index, for example sequence 1
        // is index 0.
        parent.removeEntry(getSequence()-1);
    }
    
    /**
     * Adds an environment entry option to the end of the list and sets the variable
     * type to pulldown.
     * 
     * @param newOption       The environment entry option to add to the list.
     * 
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix API error occurred.
     */
    public void addOption(EnvironmentEntryOption newOption)
            throws IOException, ServiceException {
        // Appending means inserting at index size(). The variable type is set again afterwards,
        // which repeats what the two-argument call already did.
        addOption(newOption, entry.getOptions().size());
        setVariableType(EnvironmentEntryDBO.VariableType.PULLDOWN);
    }

    /**
     * Adds the environment entry option to the option list at the given position and
     * sets the variable type to pulldown. If this entry has been saved, the option is
     * also created on the server.
     * 
     * @param newOption       The environment entry option to be added to the list.
     * @param index         The ordinal position in the option list.
     * 
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix API error occurred.
     */
    public void addOption(EnvironmentEntryOption newOption, int index)
            throws IOException, ServiceException {
        
        EnvironmentEntryOptionDBO option = newOption.option;
        entry.addOption(option, index);
        newOption.setParent(this);
        // Only a saved entry (non-empty UUID) creates the option on the server, and the returned
        // UUID is copied onto the DBO already placed in the list.
        if (!TextUtils.isEmpty(getUuid())) {
            newOption.create();
            option.setUuid(newOption.option.getUuid());
        }
        setVariableType(EnvironmentEntryDBO.VariableType.PULLDOWN);
    }

    /**
     * Removes an environment entry option from the option list of the environment entry.
     * If the option UUID is set, the option is also deleted on the server.
     * 
     * @param optionUuid         The unique identifier of the option to delete.
     * 
     * @return              The removed EnvironmentEntryOption object.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix API error occurred.
     */
    public EnvironmentEntryOption removeOption(String optionUuid)
            throws IOException, ServiceException {
        
        // Without a UUID the option exists only locally, so no server call is made.
        if (!TextUtils.isEmpty(optionUuid)) {
            conn.request(APIConstants.COMMAND_ENV_ENTRY_OPTION_DEL);
            conn.writeEntry("env.entry.option.uuid", optionUuid);
            conn.call();
        }
        // Looked up by UUID, so an option with no UUID is found only as the local entry.model
        // allows; a missing option wraps nothing and returns an empty option object.
        return new EnvironmentEntryOption(conn, this).wrap(entry.removeOption(optionUuid));
    }

    /**
     * Removes the environment entry option at the given position.
     * 
     * @param index          Ordinal position of the environment entry option.
     * 
     * @return              The removed EnvironmentEntryOption object.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix API error occurred.
     */
    public EnvironmentEntryOption removeOption(int index)
            throws IOException, ServiceException {
        
        // Valid indexes run from 0 to size-1.
        if ((index < 0) || (index >= entry.getOptions().size())) {
            throw APIException.badIndex(index);
        }
        EnvironmentEntryOptionDBO option = entry.getOptions().get(index);
        // Removal goes through the UUID overload, so a saved option is deleted on the server too.
        return  (option != null) ? removeOption(option.getUuid()) : null;
    }

    /**
     * Moves an environment entry option within the list of the environment
     * entry options. If this entry has been saved, the change is also made on the
     * server. The entry options are specified using the entry option index.
     * 
     * @param fromIndex      The index of the environment entry option to move.
     * @param toIndex        The index in the list to which to move the option.
     * 
     * @return              This EnvironmentEntry object.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix API error occurred.
     */
    public EnvironmentEntry moveOption(int fromIndex, int toIndex)
            throws IOException, ServiceException {

        if ((fromIndex < 0) || (fromIndex >= entry.getOptions().size())) {
            throw APIException.badIndex(fromIndex);
        }
        // toIndex must point at an existing option.
        if ((toIndex < 0) || (toIndex >= entry.getOptions().size())) {
            throw APIException.badIndex(toIndex);
        }
        
        // The server move happens first; the local list moves only if the call succeeds.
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
     * Copies the environment entry option at the given index locally, without a server call.
     * 
     * @param fromIndex      The index of the environment entry option to copy.
     * @return              The copied EnvironmentEntryOption object.
     * @throws ServiceException   The index is out of range.
     */
    public EnvironmentEntryOption copyOption(int fromIndex)
            throws ServiceException {
        
        if ((fromIndex < 0) || (fromIndex >= entry.getOptions().size())) {
            throw APIException.badIndex(fromIndex);
        }
        // Purely local: the copy has no server UUID.
        return new EnvironmentEntryOption(conn, this).wrap(entry.copyOption(fromIndex));
    }

    /**
     * Copies an environment entry option to another position in the list of the
     * environment entry options. If this entry has been saved, the copy is also made
     * on the server. The entry options are specified using the entry option index.
     * 
     * @param fromIndex      The index of the environment entry option to copy.
     * @param toIndex        The index in the list to which to copy the option.
     * 
     * @return              This EnvironmentEntry object.
     * @throws IOException  A network error occurred.
     * @throws ServiceException   A BrinoNix API error occurred.
     */
    public EnvironmentEntry copyOption(int fromIndex, int toIndex)
            throws IOException, ServiceException {
        
        if ((fromIndex < 0) || (fromIndex >= entry.getOptions().size())) {
            throw APIException.badIndex(fromIndex);
        }
        // toIndex may equal size, which means the copy is appended.
        if ((toIndex < 0) || (toIndex > entry.getOptions().size())) {
            throw APIException.badIndex(toIndex);
        }
        if (!TextUtils.isEmpty(getUuid()) && entry.getOptions() != null) {
            EnvironmentEntryOption envOption = getOption(fromIndex);
            if (envOption==null) {
                throw APIException.invalid("EnvOpt", "Ordinal");
            }
            String optUuid = envOption.getUuid();
            
            conn.request(APIConstants.COMMAND_ENV_ENTRY_COPY_OPTION);
            conn.writeEntry("env.entry.uuid", entry.getUuid());
            conn.writeEntry("env.entry.option.uuid", optUuid);
            conn.writeEntry("env.entry.option.to.index", toIndex);
            conn.call();
        }
        // Unlike Environment.copyEntry, no UUID comes back from the server, so the local copy has
        // none.
        entry.copyOption(fromIndex, toIndex);
        return this;
    }

    /****************** data methods ****************************************************/
    
    private static EnvironmentEntryDBO readDBO(APIRequest req)
            throws APIException {
        
        Object[] data = req.getArray("env.entry.DBO");
        if (data == null) {
            return null;
        }
        EnvironmentEntryDBO entry = new EnvironmentEntryDBO().fromArray(data);
        // A reply without "env.entry.option.LIST" sets the options to null.
        entry.setOptions(getOptions(req));
        return entry;
    }

    private static List<EnvironmentEntryOptionDBO> getOptions(APIRequest resp) throws APIException {
        Object[] list = resp.getArray("env.entry.option.LIST");
        if (list == null) {
            return null;
        }
        List<EnvironmentEntryOptionDBO> options = new ArrayList<EnvironmentEntryOptionDBO>(list.length);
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
        if ((options != null) && (options.size()>0)) {
            // Sent as a new ArrayList, and only when the list has options.
            conn.writeEntry("env.entry.option.LIST", new ArrayList<EnvironmentEntryOptionDBO>(options));
        }
    }
    
    // property methods --------------------------------------
    
    /**
     * Identifies the environment entry.
     * 
     * @return Universally unique identifier of this environment entry.
     */
    public String getUuid() {
        return entry.getUuid();
    }
    
    /** @deprecated Replaced by {@link #getSequence()} */
    @Deprecated
    public int getEntryId() {
        return entry.getSequence();
    }
    
    /**
     * Identifies the sequence of this environment entry in the environment.
     * 
     * @return One-based position of this entry in its environment.
     */
    public int getSequence() {
        // One-based, while the list methods take zero-based indexes.
        return entry.getSequence();
    }

    /** @deprecated Replaced by {@link #getEnvironmentUuid()} */
    @Deprecated
    public int getEnvGroupId() {
        
        return LegacyIdMap.getInstance().getLegacyIdByUuid(entry.getEnvironmentUuid());
    }
    
    /**
     * Identifies the environment that contains this environment entry object.
     * 
     * @return String representation of the UUID for the environment for this environment entry.
     */
    public String getEnvironmentUuid() {
        return entry.getEnvironmentUuid();
    }
    
    /**
     * Identifies the action of the environment entry.
     * 
     * @return Action of the environment entry.
     * @see EnvironmentEntryDBO.Action
     */
    public EnvironmentEntryDBO.Action getAction() {
        return entry.getAction();
    }
    
    /**
     * Identifies the environment included by this environment entry.
     * 
     * @return String of the universally unique ID of the referenced environment.
     */
    public String getIncludedEnvUuid() {
        return entry.getIncludedEnvironmentUuid();
    }
    
    /**
     * Identifies the mode of this environment entry.
     * 
     * @return Mode of the environment entry.
     * @see EnvironmentEntryDBO.Mode
     */
    public EnvironmentEntryDBO.Mode getMode() {
        return entry.getMode();
    }
    
    /**
     * Identifies the variable type of this environment entry.
     * 
     * @return Variable type of the environment entry.
     */
    public EnvironmentEntryDBO.VariableType getVariableType() {
        return entry.getVariableType();
    }
    
    /**
     * The name of the variable.
     *
     * @return Name for the environment entry variable.
     */
    public String getParameterName() {
        return entry.getParameterName();
    }
    
    /**
     * The value of the variable.
     *  
     * @return Value assigned to the environment entry variable.
     */
    public String getParameterValue() {
        return entry.getParameterValue();
    }

    /**
     * The universally unique ID (UUID) of the default option of the option list.
     * 
     * @return UUID of the default option of the environment entry variable
     */
    public String getDefaultOptionUuid() {
        return entry.getDefaultOptionUuid();
    }

    /**
     * Retrieves the environment instance associated with this environment entry.
     * 
     * @return Environment object for this entry.
     */
    public Environment getParent() {
        return parent;
    }
    
    /**
     * The list of individual environment entry options for this environment entry.
     *  
     * @return List of Environment entry options related to the environment entry; empty if there are none.
     */
    public List<EnvironmentEntryOption> getOptions() {
        List<EnvironmentEntryOptionDBO> options = entry.getOptions();
        // Fresh wrappers on each call; changes made to a wrapped option reach this entry because
        // the wrapper holds the same DBO.
        List<EnvironmentEntryOption> apiOptions = new ArrayList<EnvironmentEntryOption>();
        if (options != null) {
            for (EnvironmentEntryOptionDBO option : options) {
                apiOptions.add(new EnvironmentEntryOption(conn, this).wrap(option));
            }
        }
        return apiOptions;
    }
    
    /**
     * Retrieves the environment entry option at the given index.
     * @param index Index of the option to retrieve.
     * 
     * @throws APIException Thrown if the index is out of range.
     * @return The environment entry option object.
     */
    public EnvironmentEntryOption getOption(int index) throws APIException {
        
        List<EnvironmentEntryOption> options = getOptions();
        if ((index < 0) || (index >= options.size())) {
            throw APIException.badIndex(index);
        }
        return getOptions().get(index);
    }
    
    /**
     * Returns the Environment option with the specified UUID
     * @param uuid
     * 
     * @return Environment entry option with the given UUID, or null if there is none.
     */
    public EnvironmentEntryOption getOption(String uuid) {
        EnvironmentEntryOptionDBO option = entry.getOption(uuid);
        return  (option != null) ? new EnvironmentEntryOption(conn, this).wrap(option) : null;
    }

    /**
     * Sets the action for the environment entry, overwriting the current value.
     * 
     * @param action        Action of the environment entry.
     * @see EnvironmentEntryDBO.Action
     */
    public void setAction(EnvironmentEntryDBO.Action action) {
        entry.setAction(action);
    }
    
    /**
     * Sets the included environment UUID attribute.
     * 
     * @param envuuid        The universally unique ID of the included environment.
     */
    public void setIncludedEnvUuid(String envuuid) {
        entry.setIncludedEnvironmentUuid(envuuid);
    }

    /**
     * Sets the mode for the environment entry, overwriting the current value.
     * 
     * @param mode              Mode for Entry.
     * @see EnvironmentEntryDBO.Mode
     */
    public void setMode(EnvironmentEntryDBO.Mode mode) {
        entry.setMode(mode);
    }
    
    /**
     * Sets the variableType attribute.
     * 
     * @param newVariableType         Variable type of the environment entry.
     * @see EnvironmentEntryDBO.VariableType
     */
    public void setVariableType(EnvironmentEntryDBO.VariableType newVariableType) {
        entry.setVariableType(newVariableType);
    }
    
    /**
     * Sets the parameter name attribute, overwriting the current value.
     * 
     * @param parameterName String containing the name for the Environment entry variable. 
     */
    public void setParameterName(String parameterName) {
        entry.setParameterName(parameterName);
    }
    
    /**
     * Sets the value of the Environment entry variable, overwriting the current value.
     * 
     * @param parameterValue String containing the value for the Environment entry variable.
     */
    public void setParameterValue(String parameterValue) {
        entry.setParameterValue(parameterValue);
    }
    
    /**
     * Sets the unique identifier of the default option for this environment entry variable.
     * 
     * @param uuid      String representation of the universally unique identifier of the
     * default option.
     */
    public void setDefaultOptionUuid(String uuid) {
        entry.setDefaultOptionUuid(uuid);
    }

    /** Sets the environment this entry belongs to. */
    void setParent(Environment newParent) {
        this.parent = newParent;
    }
    
    /**
     * Returns a string representation of this environment entry.
     * 
     * @return String representation of the entry.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[")
            .append(entry.toString())
            .append("]");
        return builder.toString();
    }
    
    @Override
    public EnvironmentEntry clone() {
        // The clone keeps the same parent and connection but holds its own cloned DBO, which is
        // not in the parent's list.
        EnvironmentEntry newEntry = new EnvironmentEntry(conn, parent);
        return newEntry.wrap(entry.clone());
    }
 }
