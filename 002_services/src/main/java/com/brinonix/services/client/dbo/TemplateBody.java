package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.TemplateBodyDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;

/**
 * Use this class to access and manipulate {@link com.brinonix.services.common.dbo.TemplateBodyDBO} objects
 * on the server from a remote machine.
 * TemplateBody objects created through the public constructor must have a parent {@link Template}. 
 */
public class TemplateBody
{
    @SuppressWarnings("unused")
    public static final Class<TemplateBody> CLASS = TemplateBody.class;

    private final APIClientConnection conn;
    private TemplateBodyDBO templateBody;
    private Template parent;

    public TemplateBody(APIClientConnection conn, Template parentTemplate)
    {
        // Delegates first so the fields are assigned, then rejects a null parent; objects built by
        // findByUuid bypass this check and carry a null parent.
        this(conn, (TemplateBodyDBO) null, parentTemplate);
        if (parentTemplate == null)
        {
            throw new IllegalArgumentException("Null parentTemplate provided!"); //$NON-NLS-1$
        }
    }

    TemplateBody(APIClientConnection conn, TemplateBodyDBO templateBodyDBO, Template parentTemplate)
    {
        // A null DBO is replaced with an empty one so the getters and setters never dereference
        // null.
        if (templateBodyDBO == null) templateBodyDBO = new TemplateBodyDBO();
        this.conn = conn;
        this.templateBody = templateBodyDBO;
        this.parent = parentTemplate;
    }

    /**
     * Use this method to retrieve a template body that already exists on the server.
     * 
     * @param conn Open connection to an API server.
     * @param uuid UUID of the template body
     * @return New TemplateBody object with the current values obtained from the APIserver,
     *         or null if the server returned none
     * 
     * @throws IOException Network communication failure while communicating with APIserver
     * @throws ServiceException Details of an exception on the APIserver
     * 
     */
    public static TemplateBody findByUuid(APIClientConnection conn, String uuid) throws
        IOException, ServiceException
    {
        // The request is opened before any entry is written; entries written before request would
        // not belong to this call.
        conn.request(APIConstants.COMMAND_TEMPLATE_BODY_FIND_UUID);
        conn.writeEntry("template.body.uuid", uuid);
        TemplateBodyDBO temp = readTemplateBodyDBO(conn.call());
        // The result has no parent template, so update and delete on it skip the parent checks.
        return (temp != null) ? new TemplateBody(conn, temp, null) : null;
    }

    /**
     * Creates a new template body on the server.
     * @return This TemplateBody object, updated to represent the template body as it exists on the server.
     * 
     * @throws IOException Network communication failure while communicating with APIserver
     * @throws ServiceException Details of an exception on the APIserver
     */
    public TemplateBody create() throws IOException, ServiceException
    {
        // Create requires the DBO to be not yet live; creating an already-created body fails here
        // before any network traffic.
        templateBody.checkDead();
        conn.request(APIConstants.COMMAND_TEMPLATE_BODY_ADD);
        writeDBO();
        // If the server returns no DBO, wrap keeps the local state instead of clearing it.
        return wrap(readTemplateBodyDBO(conn.call()));
    }

    /**
     * Updates the template body on the server to equal this TemplateBody object.
     * 
     * @return This TemplateBody object, updated to represent the template body as it exists on the server.
     * 
     * @throws IOException Network communication failure while communicating with APIserver
     * @throws ServiceException Details of an exception on the APIserver
     */
    public TemplateBody update() throws IOException, ServiceException
    {
        templateBody.checkLive();
        // The parent's template must also be live, so a body cannot be updated through a template
        // that was never created.
        if (parent != null) {
            parent.template.checkLive();
        }
        conn.request(APIConstants.COMMAND_TEMPLATE_BODY_UPD);
        writeDBO();
        return wrap(readTemplateBodyDBO(conn.call()));
    }

    /**
     * Deletes the corresponding template body on the server. The TemplateBody object may still be used.
     * 
     * @throws IOException Network communication failure while communicating with APIServer
     * @throws ServiceException Details of an exception on the APIserver
     */
    public void delete() throws IOException, ServiceException
    {
        templateBody.checkLive();
        if (parent != null) {
            parent.template.checkLive();
            // When a parent is present, deletion also requires the parent to report a non-empty
            // project UUID.
            if (TextUtils.isEmpty(parent.getProjectUuid())) {
                throw APIException.invalid("Template", "UUID");
            }
        }
        conn.request(APIConstants.COMMAND_TEMPLATE_BODY_DEL);
        // Only the UUID is sent; the local DBO is left unchanged, so the object can still be read
        // after deletion.
        conn.writeEntry("template.body.uuid", templateBody.getUuid());
        conn.call();
    }

    // Updates this TemplateBody with the one returned from APIServer.
    private TemplateBody wrap(TemplateBodyDBO newTemplateBody)
    {
        // A null response leaves the current DBO in place, so callers always get this object back,
        // never null.
        templateBody = (newTemplateBody != null) ? newTemplateBody : templateBody;
        return this;
    }

    private static TemplateBodyDBO readTemplateBodyDBO(APIRequest resp) throws APIException
    {
        // A missing array in the response yields null rather than an empty DBO; callers decide
        // what null means.
        Object[] data = resp.getArray("template.body.DBO");
        return (data == null) ? null : new TemplateBodyDBO().fromArray(data);
    }

    private void writeDBO() throws IOException
    {
        conn.writeEntry("template.body.DBO", templateBody);
    }
    
    /**
     * Returns the text of the template body.
     * @return A String representation of the template body text.
     */
    public String getBodyText()
    {
        return templateBody.getBodyText();
    }
    
    /**
     * Returns the description of the template body.
     * @return A String representation of the template body description.
     */
    public String getDescription()
    {
        return templateBody.getDescription();
    }
    
    /**
     * Returns the string that identifies the sender of the template body.
     * @return A String representation of the sender of the template body.
     */
    public String getFrom()
    {
        return templateBody.getFrom();
    }
    
    /**
     * Returns the locale of the template body.
     * 
     * @return A String representation of the template body's locale.
     */
    public String getLocale()
    {
        return templateBody.getLocale();
    }
    
    /**
     * Returns the template body subject.
     * @return The subject of the template body.
     */
    public String getSubject()
    {
        return templateBody.getSubject();
    }
    
    /**
     * Returns the UUID of the template body's parent
     * @return A String representation of the template's parent.
     */
    public String getParentTemplateUuid()
    {
        return templateBody.getTemplateUuid();
    }
    
    /**
     * Returns the UUID representing this template body as it exists on the server.
     * @return A String representation of the template's UUID.
     */
    public String getUuid()
    {
        return templateBody.getUuid();
    }
    
    /**
     * Sets the text of this template body object. 
     * @param newBodyText New text of the template body.
     */
    public void setBodyText(String newBodyText)
    {
        templateBody.setBodyText(newBodyText);
    }
    
    /**
     * Sets the description of this template body object.
     * @param description A description of the template body object.
     */
    public void setDescription(String description)
    {
        templateBody.setDescription(description);
    }
    
    /**
     * Sets the sender information of this template body object.
     * @param from New sender information.
     */
    public void setFrom(String from)
    {
        templateBody.setFrom(from);
    }
    
    /**
     * Sets the DBO's locale.
     * @param newLocale New locale of the template body.
     */
    public void setLocale(String newLocale)
    {
        templateBody.setLocale(newLocale);
    }
    
    /**
     * Sets the subject for the template body object.
     * @param subject The subject of the template body. 
     */
    public void setSubject(String subject)
    {
        templateBody.setSubject(subject);
    }
    
    /**
     * Sets the DBO's parent Template.
     * @param newTemplateUuid UUID of the new parent template.
     */
    public void setParentTemplateUuid(String newTemplateUuid)
    {
        templateBody.setTemplateUuid(newTemplateUuid);
    }

    /**
     * Returns a human readable string representation of the TemplateBody.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(templateBody.toString()).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
        return builder.toString();
    }
}
