package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.BuildEnvironmentEntryDBO;
import com.brinonix.services.common.dbo.BuildEnvironmentEntryOptionDBO;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for BuildEnvironmentEntry objects.
 */
public final class BuildEnvironmentEntry {

    /**
     * Class token used by toString() to prefix the wrapped DBO's text with this wrapper's fully
     * qualified name.
     */
    public static final Class<BuildEnvironmentEntry> CLASS = BuildEnvironmentEntry.class;
    private BuildEnvironment parent;
    /**
     * Package-private so other wrappers in this package can reach the DBO directly. It is never
     * null: the constructor creates an empty one and wrap() ignores null.
     */
    BuildEnvironmentEntryDBO entry;

    /**
     * Creates a BuildEnvironmentEntry object.
     * 
     * @param conn The user's connection to the server
     * @param parent The <code>BuildEnvironment</code> this entry belongs in
     */
    public BuildEnvironmentEntry(APIClientConnection conn, BuildEnvironment parent) {
        entry = new BuildEnvironmentEntryDBO();
        this.conn = conn;
        this.parent = parent;
    }

    /**
     * Replaces the wrapped DBO in place and returns this for chaining. A null argument leaves the
     * current DBO untouched instead of clearing it.
     */
    BuildEnvironmentEntry wrap(BuildEnvironmentEntryDBO entry) {
        if (entry != null) {
            this.entry = entry;
        }
        return this;
    }

    /**
     * Find a build environment entry by it's UUID.
     * 
     * @param conn
     *            The connection to the server
     * @param envEntryUuid
     *            The environment entry UUID
     * @return the environment entry or null
     * @throws IOException
     * @throws ServiceException
     */
    public static BuildEnvironmentEntry findByUuid(APIClientConnection conn, String envEntryUuid)
            throws IOException, ServiceException {
        // Request code for the lookup by UUID. The UUID is sent under "build.env.entry.uuid" and
        // the reply is read back from "build.env.entry.DBO".
        conn.request(APIConstants.COMMAND_BUILD_ENV_ENTRY_FIND_UUID);
        conn.writeEntry("build.env.entry.uuid", envEntryUuid);
        BuildEnvironmentEntryDBO entry = readDBO(conn.call());
        // An entry found by UUID has no parent BuildEnvironment, so getParent() returns null for
        // it.
        return entry != null ? new BuildEnvironmentEntry(conn, null).wrap(entry) : null;
    }

    /**
     * Returns null when the reply carries no "build.env.entry.DBO" array, which findByUuid turns
     * into a null result rather than an exception.
     */
    private static BuildEnvironmentEntryDBO readDBO(APIRequest req) throws APIException {
        Object[] data = req.getArray("build.env.entry.DBO");
        if (data == null)
            return null;

        BuildEnvironmentEntryDBO entry = new BuildEnvironmentEntryDBO().fromArray(data);
        // Options come from a separate reply entry. When that entry is absent, the options are set
        // to null rather than to an empty list.
        entry.setOptions(getOptions(req));
        return entry;
    }

    /**
     * Each element of the option list must itself be an Object[]. Any other element type fails the
     * cast with a ClassCastException.
     */
    private static List<BuildEnvironmentEntryOptionDBO> getOptions(APIRequest resp)
            throws APIException {
        Object[] list = resp.getArray("build.env.entry.option.LIST");
        if (list == null) {
            return null;
        }
        // Presized to the reply's length, because exactly one option is added per element.
        List<BuildEnvironmentEntryOptionDBO> options = new ArrayList<BuildEnvironmentEntryOptionDBO>(
                list.length);
        for (Object option : list) {
            options.add(new BuildEnvironmentEntryOptionDBO().fromArray((Object[]) option));
        }
        return options;
    }

    /**
     * The UUID of this entry
     * 
     * @return the UUID
     */
    public String getUuid() {
        return entry.getUuid();
    }

    /**
     * An integer representing the order of the entries
     * 
     * @return an int representing the order of the entry
     */
    public int getSequence() {
        return entry.getSequence();
    }

    /**
     * Returns The entry's parent environment UUID.
     * 
     * @return The entry's parent environment UUID.
     */
    public String getEnvironmentUuid() {
        return entry.getBuildEnvironmentUuid();
    }

    /**
     * Returns the action of the entry.
     * 
     * @return the action of the entry.
     */
    public EnvironmentEntryDBO.Action getAction() {
        return entry.getAction();
    }

    /**
     * Returns the mode of entry.
     * 
     * @return the mode of entry.
     */
    public EnvironmentEntryDBO.Mode getMode() {
        return entry.getMode();
    }

    /**
     * Returns the variable type of a variable.
     * 
     * @return the variable type of the variable.
     * @see EnvironmentEntryDBO.VariableType
     */
    public EnvironmentEntryDBO.VariableType getVariableType() {
        return entry.getVariableType();
    }

    /**
     * Returns origin of entry.
     * 
     * @return origin of entry.
     */
    public BuildEnvironmentEntryDBO.Origin getOrigin() {
        return entry.getOrigin();
    }

    /**
     * Returns the UUID of the original environment entry this entry was created from.
     * 
     * @return the original environment entry
     */
    public String getOriginalEnvironmentEntryUuid() {
        return entry.getOriginalEnvironmentEntryUuid();
    }

    /**
     * Returns the name of the parameter being modified or added
     * 
     * @return the name of the parameter being modified or added
     */
    public String getParameterName() {
        return entry.getParameterName();
    }

    /**
     * Returns the parameter's value - The entry's parameter value.
     * 
     * @return The entry's parameter value.
     */
    public String getParameterValue() {
        return entry.getParameterValue();
    }

    /**
     * Uuid of the build environment that was included. i.e. was used to generate this entry.
     * 
     * Can be null - if no included environment is in use.
     * 
     * @return the includedBuildEnvironmentUuid
     */
    public String getIncludedBuildEnvUuid() {
        return entry.getIncludedUuid();
    }

    /**
     * Uuid of the <code>BuildEnvironmentEntryOption</code> that is the default option for this entry.
     * 
     * Can be null - only suppose to be set if there are options (for this entry).
     * 
     * @return the defaultOptionUuid
     */
    public String getDefaultOptionUuid() {
        return entry.getDefaultOptionUuid();
    }

    /**
     * Get the object's parent.
     * 
     * @return The object's parent.
     */
    public BuildEnvironment getParent() {
        return parent;
    }

    /**
     * Gets the list of options for this entry.
     * 
     * @return the list of options for this entry.
     */
    public List<BuildEnvironmentEntryOption> getOptions() {
        // Builds fresh wrappers on every call, so two calls return equal but distinct objects. A
        // null option list yields an empty list, never null.
        List<BuildEnvironmentEntryOptionDBO> options = entry.getOptions();
        List<BuildEnvironmentEntryOption> apiOptions = new ArrayList<BuildEnvironmentEntryOption>();
        if (options != null) {
            for (BuildEnvironmentEntryOptionDBO option : options) {
                apiOptions.add(new BuildEnvironmentEntryOption(conn, this)
                        .wrap(option));
            }
        }
        return apiOptions;
    }

    /**
     * Get a build environment entry option by position.
     * 
     * @param index
     *            The option's position in the list.
     * @return The item in the list at the specified index.
     * @throws APIException
     *             index < 0 or index >= getSize()
     */
    public BuildEnvironmentEntryOption getOption(int index) throws APIException {
        // Index is checked against the wrapped list. For example, with 3 options only 0..2 pass,
        // and -1 or 3 raise badIndex.
        List<BuildEnvironmentEntryOption> options = getOptions();

        if (index < 0 || index >= options.size()) {
            throw APIException.badIndex(index);
        }
        // Calls getOptions() a second time and so wraps every option again. The returned element
        // comes from that second list, not from the one that was checked.
        return getOptions().get(index);
    }

    /**
     * Get the <code>BuildEnvironmentEntryOption</code> for the specified UUID.
     * 
     * @param uuid
     *            The UUID of the <code>BuildEnvironmentEntryOption</code> to retrieve.
     * @return The <code>BuildEnvironmentEntryOption</code> for the specified UUID, or null if not
     *         found
     */
    public BuildEnvironmentEntryOption getOption(String uuid) {
        // Lookup by UUID is done by the DBO. The result is wrapped fresh with this entry as
        // parent, and a missing option gives null.
        BuildEnvironmentEntryOptionDBO option = entry.getOption(uuid);
        return option != null ? new BuildEnvironmentEntryOption(conn, this)
                .wrap(option) : null;
    }

    /**
     * @return a formatted string containing the content put into this object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(CLASS.getName());
        builder.append("[").append(entry.toString()).append("]");

        return builder.toString();
    }

    private final APIClientConnection conn;
}
