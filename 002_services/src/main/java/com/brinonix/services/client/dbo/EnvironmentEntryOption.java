/*
 * Client-side wrapper that keeps one EnvironmentEntryOptionDBO together with the server connection
 * and the owning EnvironmentEntry. Getters and setters read and change the held DBO locally.
 * create and update send the DBO to the server under the key "env.entry.option.DBO" and swap in
 * the DBO decoded from the response. delete goes through the parent entry instead of the
 * connection.
 */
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
 * An option belonging to an EnvironmentEntry.
 */
public final class EnvironmentEntryOption {

    public static final Class<EnvironmentEntryOption> CLASS = EnvironmentEntryOption.class ;

    private EnvironmentEntry parent ;
    /**
     * Starts as an empty DBO so the getters return its defaults before any wrap. It is
     * package-private, so other classes in this package can reach it directly.
     */
    EnvironmentEntryOptionDBO option = new EnvironmentEntryOptionDBO();

    private final APIClientConnection conn;

    public EnvironmentEntryOption(APIClientConnection conn, EnvironmentEntry newParent){
        this.conn = conn;
        this.parent = newParent;
    }


    /**
     * A null argument keeps the current DBO, so a response without the option entry leaves the
     * local values unchanged; returns this so calls can be chained.
     */
    EnvironmentEntryOption wrap(EnvironmentEntryOptionDBO option) {
        if (option != null) {
            this.option = option;
        }
        return this;
    }


    /**
     * Creates this option on the server and wraps the returned data.
     *
     * @return  EnvironmentEntryOption
     * @throws java.io.IOException
     * @throws ServiceException
     */
    EnvironmentEntryOption create() throws IOException, ServiceException {
        // The command is named first, then the DBO is written, and then call sends the request and
        // yields the response that readDBO decodes.
        conn.request(APIConstants.COMMAND_ENV_ENTRY_OPTION_ADD);
        writeEntryDBO(conn, this);
        return wrap(readDBO(conn.call()));
    }


    /**
     * Updates this option on the server if it belongs to an entry.
     *
     * @return EnvironmentEntryOption
     * @throws java.io.IOException
     * @throws ServiceException
     */
    public EnvironmentEntryOption update() throws IOException, ServiceException {
        // When the DBO holds no parent entry UUID, nothing is sent to the server and this is
        // returned unchanged.
        if(!TextUtils.isEmpty(getEnvEntryUuid())) {
            conn.request(APIConstants.COMMAND_ENV_ENTRY_OPTION_UPD);
            writeEntryDBO(conn, this);
            wrap(readDBO(conn.call()));
        }
        return this;
    }

    /**
     * Removes this option from its parent entry.
     *
     * @throws java.io.IOException
     * @throws ServiceException
     */
    public void delete() throws IOException, ServiceException {
        // Needs a non-null parent; the removal is whatever the parent's removeOption does with
        // this option's UUID.
        parent.removeOption(getUuid());
    }


    private EnvironmentEntryOptionDBO readDBO(APIRequest req) throws APIException {
        Object[] data = req.getArray("env.entry.option.DBO");
        // A missing key gives null, which wrap treats as keep-current.
        return(data == null)? null: (new EnvironmentEntryOptionDBO().fromArray(data));
    }

    /*package*/  static void writeEntryDBO(APIClientConnection conn, EnvironmentEntryOption option) throws IOException {
        conn.writeEntry("env.entry.option.DBO", option.option);
    }

    public String getUuid() { return option.getUuid();}
    public String getEnvEntryUuid() { return option.getEnvEntryUuid();}
    public int getSequence() { return option.getSequence();}
    public String getName() { return option.getName();}
    public String getValue() { return option.getValue();}
    public EnvironmentEntry getParent() { return parent;}

    public void setName(String name) { option.setName(name);}

    public void setValue(String value) { option.setValue(value);}

    void setParent(EnvironmentEntry newParent){
        this.parent = newParent;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(option.toString()).append("]");
        return builder.toString();
    }

    public EnvironmentEntryOption clone() {

        // The copy shares the connection and parent but is given option.clone() rather than this
        // DBO reference; if that returns null, the copy keeps its own fresh empty DBO.
        EnvironmentEntryOption newEntry = new EnvironmentEntryOption(conn, parent);

        return newEntry.wrap(option.clone());
    }

}
