/*
 * Client-side handle for a template body record: it holds a connection and a TemplateBodyDBO, lets
 * callers read and change fields locally, and sends the whole DBO to the server on create or
 * update. Each remote operation uses the connection in the same order: request with a command,
 * then writeEntry for the payload, then call, whose reply is read back from the
 * "template.body.DBO" array. After create or update, wrap swaps the returned DBO in for the local
 * one, so later getters see what the server sent back. An optional parent Template adds liveness
 * checks before update and delete.
 */
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.TemplateBodyDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.List;

public final class TemplateBody {
    public static final Class<TemplateBody> CLASS = TemplateBody.class;
    
    /**
     * Every remote call made by this object writes to this connection.
     */
    private final APIClientConnection conn;    
    /**
     * Never null: the constructor substitutes an empty DBO, and wrap only swaps in a non-null one.
     */
    private TemplateBodyDBO templateBody;
    /**
     * Null for bodies obtained through findByUuid; update and delete then skip all parent checks.
     */
    private Template parent;

    public TemplateBody(APIClientConnection conn, Template parentTemplate) {
        this(conn, (TemplateBodyDBO)null, parentTemplate);
        // The check comes after delegation because this(...) must be the first statement, so a
        // null parent still fails, just after the fields are set.
        if(parentTemplate == null) throw new IllegalArgumentException("Null parentTemplate provided!");
    }

    /*package*/ TemplateBody(APIClientConnection conn, TemplateBodyDBO templateBodyDBO, Template parentTemplate) {
        // A null DBO becomes an empty one, giving a fresh unsaved body.
        if(templateBodyDBO == null)
            templateBodyDBO = new TemplateBodyDBO();
            
        this.conn = conn;
        this.templateBody = templateBodyDBO;
        this.parent = parentTemplate;
    }

    private TemplateBody wrap(TemplateBodyDBO newTemplateBody) {
        // If the server sent no DBO, the local state is kept rather than cleared, and this is
        // still returned for chaining.
        if(newTemplateBody != null)
            templateBody = newTemplateBody;
        return this;
    }
    
    public List<AuditLog> getAuditLog() throws IOException, ServiceException {
        // Audit entries are fetched by passing a fixed numeric code together with the current DBO.
        return AuditLog.get(conn, 2841, templateBody);
    }

    public static TemplateBody findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
        conn.request(APIConstants.COMMAND_TEMPLATE_BODY_FIND_UUID);
        conn.writeEntry("template.body.uuid", uuid);
        TemplateBodyDBO temp = readTemplateBodyDBO(conn.call());
        // No match yields null rather than an empty object; the wrapper gets no parent.
        return temp != null ? new TemplateBody(conn, temp, null) : null;
    }

    public TemplateBody create() throws IOException, ServiceException {
        // Any exception from this check stops create before a request is opened on the connection.
        templateBody.checkDead();    
        conn.request(APIConstants.COMMAND_TEMPLATE_BODY_ADD);
        writeDBO();
        return wrap(readTemplateBodyDBO(conn.call()));
    }
    
    public TemplateBody update() throws IOException, ServiceException {
        templateBody.checkLive();
        if (parent != null) {
            parent.template.checkLive();
        }
        conn.request(APIConstants.COMMAND_TEMPLATE_BODY_UPD);
        writeDBO();
        return wrap(readTemplateBodyDBO(conn.call()));
    }
    
    public void delete() throws IOException, ServiceException {
        templateBody.checkLive();
        if (parent != null) {
            parent.template.checkLive();
            // Deleting under a parent needs the parent's project UUID; a null or empty one throws
            // before anything is sent.
            if(TextUtils.isEmpty(parent.getProjectUuid())) throw APIException.invalid("Template", "UUID");
        }
        conn.request(APIConstants.COMMAND_TEMPLATE_BODY_DEL);
        // Only the UUID is sent, not the whole DBO, and the local DBO is left as it was after the
        // call.
        conn.writeEntry("template.body.uuid", templateBody.getUuid());
        conn.call();
    }
    
    private static TemplateBodyDBO readTemplateBodyDBO(APIRequest resp) throws APIException {
        Object[] data = resp.getArray("template.body.DBO");
        // Null when the reply carries no such array.
        return data == null ? null : new TemplateBodyDBO().fromArray(data);
    }
    
    private void writeDBO() throws IOException {
        // Writes the whole DBO under the same key readTemplateBodyDBO reads the reply from.
        conn.writeEntry("template.body.DBO", templateBody);
    }

    public String getBodyText() {
        return templateBody.getBodyText();
    }

    public String getDescription() {
        return templateBody.getDescription();
    }

    public String getFrom() {
        return templateBody.getFrom();
    }

    public String getLocale() {
        return templateBody.getLocale();
    }

    public String getSubject() {
        return templateBody.getSubject();
    }

    public String getParentTemplateUuid() {
        return templateBody.getTemplateUuid();
    }

    public String getUuid() {
        return templateBody.getUuid();
    }

    public void setBodyText(String newBodyText) {
        templateBody.setBodyText(newBodyText);
    }

    public void setDescription(String description) {
        templateBody.setDescription(description);
    }

    public void setFrom(String from) {
        templateBody.setFrom(from);
    }

    public void setLocale(String newLocale) {
        templateBody.setLocale(newLocale);
    }

    public void setSubject(String subject) {
        templateBody.setSubject(subject);
    }

    public void setParentTemplateUuid(String newTemplateUuid) {
        templateBody.setTemplateUuid(newTemplateUuid);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName());
        builder.append("[").append(templateBody.toString()).append("]");
        return builder.toString();
    }
}
