package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.util.LegacyIdMap;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.dbo.TemplateBodyDBO;
import com.brinonix.services.common.dbo.TemplateDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client-side wrapper around a TemplateDBO; template bodies are per locale and fetched separately
 * as TemplateBody objects.
 */
public class Template {

	public static final Class<Template> CLASS = Template.class;
	private final static String DEFAULT_LOCALE = "en_US";

	private final APIClientConnection conn;
	/**
	 * Package-private rather than private, so other classes in this package can reach the DBO
	 * directly.
	 */
	TemplateDBO template;

	/**
	 * Creates a new template for the given project, step and type.
	 */
	public Template(APIClientConnection conn, String projectUuid, String stepUuid, String type) {
		// The chained constructor always creates a fresh DBO, so the setters below never see null.
		this(conn, null);
		template.setProjectUuid(projectUuid);
		template.setStepUuid(stepUuid);
		template.setType(type);
	}

	/**
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public Template(APIClientConnection conn,
					int projectId,
					int stepId) {
		// Order matters: setStepId resolves the step through the project, so the project UUID must
		// be set first or it throws.
		this(conn, null);
		setProjectId(projectId);
		setStepId(stepId);
	}

	/**
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public Template(APIClientConnection conn,
					int projectId,
					int stepId,
					String type,
					String locale) {
		this(conn, null);
		setProjectId(projectId);
		setStepId(stepId);
		setType(type);
		setLocale(locale);
	}

	/**
	 * Wraps the given DBO object, or a new one if it is {@code null}.
	 */
	private Template(APIClientConnection conn, TemplateDBO template) {
		if (template == null) {
			template = new TemplateDBO();
		}
		this.conn = conn;
		this.template = template;
	}

	/**
	 * Update the DBO object.
	 *
	 * @return a reference to {@code this}.
	 */
	private Template wrap(TemplateDBO newTemplate) {
		// Keeps the current DBO when the reply has none, so a reply without a DBO does not discard
		// local state.
		this.template = newTemplate != null ? newTemplate : this.template;
		return this;
	}

	/**
	 * Fetch all templates for a project, optionally limited to one step.
	 *
	 * @param conn
	 *            a connection object to use for this operation
	 * @param projectId
	 *            the legacy identifier of the project containing the templates
	 * @param stepId
	 *            the step identifier, or zero for all steps
	 * @return a list of the matching templates
	 * @throws ServiceException
	 */
	@Deprecated
	public static List<Template> findAll(APIClientConnection conn, int projectId, int stepId) throws IOException, ServiceException {

		// Validates the project twice, first that the legacy ID maps to a UUID and then that the
		// project exists, so a stale mapping is reported as an invalid UUID.
		String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "ID");
		}

		Project p = Project.findByUuid(conn, projectUuid);
		if (p == null) {
			throw APIException.invalid("Project", "UUID");
		}

		conn.request(APIConstants.COMMAND_TEMPLATE_FIND_PID);
		conn.writeEntry("template.project.uuid", projectUuid);
		String stepUid = null;
		// A step ID of zero means all steps; any other ID must resolve within the project or the
		// call fails before the list is read.
		if (stepId != 0) {
			Step step = p.getStep(stepId);
			if (step == null) {
				throw APIException.invalid("Step", "ID");
			}
			stepUid = step.getUid();
		}

		// Filtering by step happens on the client: the server always returns every template in the
		// project, and only those whose step UUID matches are kept.
		List<Template> byProject = getList(conn, conn.call());
		if (byProject != null) {
			if (stepUid != null) {
				List<Template> byProjectBySteps = new ArrayList<Template>();
				for (Template template : byProject) {
					if (template != null) {
						if (template.getStepUuid() != null && template.getStepUuid().equals(stepUid)) {
							byProjectBySteps.add(template);
						}
					}
				}
				return byProjectBySteps;
			} else {
				return byProject;
			}
		} else {
			return byProject;
		}
	}

	/**
	 * Fetch all templates for a project.
	 *
	 * @param conn
	 *            a connection object to use for this operation
	 * @param projectUuid
	 *            the identifier of the project containing the template
	 * @return a list of all templates for the project
	 * @throws ServiceException
	 */
	public static List<Template> findAllByProject(APIClientConnection conn, String projectUuid) throws IOException, ServiceException {
		// Sends the project UUID unchecked, unlike the TagVar lookups; getList turns a reply
		// without a list into an empty list.
		conn.request(APIConstants.COMMAND_TEMPLATE_FIND_PID);
		conn.writeEntry("template.project.uuid", projectUuid);
		return getList(conn, conn.call());
	}

	/**
	 * Fetch the base templates.
	 *
	 * @param conn
	 *            a connection object to use for this operation
	 * @return a list of the base templates
	 * @throws ServiceException
	 */
	public static List<Template> findBaseTemplates(APIClientConnection conn) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_TEMPLATE_FIND_BASE);
		return getList(conn, conn.call());
	}

	/**
	 * Get a specific template by project and step and template name and locale.
	 *
	 * @param conn
	 *            a connection object to use for this operation
	 * @param projectId
	 *            the identifier of the project for the requested template
	 * @return the specified template
	 * @throws ServiceException
	 */
	@Deprecated
	public static Template findById(APIClientConnection conn, int projectId, int stepId, String templateName, String locale) throws IOException, ServiceException {
		// The project and step select the candidates and the name picks the template; locale plays
		// no part, as only the en_US locale is supported.
		String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(projectId);
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "ID").wrap();
		}
		for (Template candidate : findAll(conn, projectId, stepId)) {
			if (candidate != null && candidate.getType() != null && candidate.getType().equals(templateName)) {
				return candidate;
			}
		}
		return null;
	}

	public static Template findByUuid(APIClientConnection conn, String templateUuid) throws IOException, ServiceException {
		conn.request(APIConstants.COMMAND_TEMPLATE_FIND_UUID);
		conn.writeEntry("template.uuid", templateUuid);
		return readTemplate(conn, conn.call());
	}

	/**
	 * Create a new template in the project and step.
	 *
	 * @return a reference to {@code this}.
	 * @throws ServiceException
	 */
	public Template create() throws IOException, ServiceException {
		// A project UUID and a type are required before creating; type is reported as the
		// template's name.
		String projectUuid = template.getProjectUuid();
		String type = template.getType();
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "UUID");
		} else if (TextUtils.isEmpty(type)) {
			throw APIException.invalid("Template", "Name");
		}
		conn.request(APIConstants.COMMAND_TEMPLATE_ADD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}

	/**
	 * Update the template.
	 *
	 * @return a reference to {@code this}.
	 * @throws ServiceException
	 */
	public Template update() throws IOException, ServiceException {
		// Checks the project UUID and type but not the template's own UUID before sending.
		if (TextUtils.isEmpty(template.getProjectUuid())) {
			throw APIException.invalid("Template", "UUID");
		} else if (TextUtils.isEmpty(this.getType())) {
			throw APIException.invalid("Template", "Type");
		}
		conn.request(APIConstants.COMMAND_TEMPLATE_UPD);
		writeDBO();
		return wrap(readDBO(conn.call()));
	}

	/**
	 * Delete the template.
	 *
	 * @throws ServiceException
	 */
	public void delete() throws IOException, ServiceException {
		// Clears the UUID only after the server call returns, so a failed delete leaves the object
		// still pointing at the template.
		deleteByUuid(conn, template.getUuid());
		template.setUuid(null);
	}

	/**
	 * Delete the specified template by project and step and template name and locale.
	 *
	 * @param conn
	 *            a connection object to use for this operation
	 * @param projectId
	 *            the identifier of the project for the template being deleted
	 * @throws ServiceException
	 */
	@Deprecated
	public static void deleteById(APIClientConnection conn, int projectId, int stepId, String templateName, String locale) throws IOException, ServiceException {
		// Goes through findById, so the locale argument is likewise ignored.
		Template template = findById(conn, projectId, stepId, templateName, locale);
		if (template == null) {
			throw APIException.invalid("Template", "ID").wrap();
		}
		template.delete();
	}

	/**
	 * Delete the specified template.
	 *
	 * @param conn
	 *            a connection object to use for this operation
	 * @param templateUuid
	 *            the identifier of the template being deleted
	 * @throws ServiceException
	 */
	public static void deleteByUuid(APIClientConnection conn, String templateUuid) throws IOException, ServiceException {
		if (TextUtils.isEmpty(templateUuid)) {
			throw APIException.invalid("Template", "UUID");
		}
		conn.request(APIConstants.COMMAND_TEMPLATE_DEL);
		conn.writeEntry("template.uuid", templateUuid);
		conn.call();
	}

	/**
	 * @return the {@link TemplateBody} object for the given template and locale, or {@code null}.
	 * @throws ServiceException
	 */
	public TemplateBody getTemplateBody(String locale) throws IOException, ServiceException {
		if (TextUtils.isEmpty(locale)) {
			throw APIException.invalid("Template", "Locale");
		}
		conn.request(APIConstants.COMMAND_TEMPLATE_FIND_TEMPLATE_LANG);
		// The body is looked up by this template's UUID and the locale, so the template must
		// already exist on the server.
		conn.writeEntry("template.uuid", this.getUuid());
		conn.writeEntry("template.locale", locale);
		return readBody(conn, conn.call(), this);
	}

	private static Template readTemplate(APIClientConnection conn, APIRequest resp) throws APIException {
		TemplateDBO temp = readDBO(resp);
		return temp != null ? new Template(conn, temp) : null;
	}

	private static TemplateDBO readDBO(APIRequest resp) throws APIException {
		Object[] data = resp.getArray("template.DBO");
		return data == null ? null : new TemplateDBO().fromArray(data);
	}

	private static TemplateBody readBody(APIClientConnection conn, APIRequest resp, Template parent) throws APIException {
		Object[] data = resp.getArray("template.body.DBO");
		TemplateBodyDBO dbo = data == null ? null : new TemplateBodyDBO().fromArray(data);
		return dbo != null ? new TemplateBody(conn, dbo, parent) : null;
	}

	/**
	 * Unlike TagVar, a missing "template.LIST" gives an empty list, so these finders never return
	 * null from here.
	 */
	private static List<Template> getList(APIClientConnection conn, APIRequest resp) throws APIException {
		Object[] list = resp.getArray("template.LIST");
		if (list == null) {
			return new ArrayList<Template>();
		}
		List<Template> temps = new ArrayList<Template>(list.length);
		for (Object temp : list) {
			temps.add(new Template(conn, new TemplateDBO().fromArray((Object[]) temp)));
		}
		return temps;
	}

	private void writeDBO() throws IOException {
		conn.writeEntry("template.DBO", template);
	}

	public String getUuid() {
		return template.getUuid();
	}

	/**
	 * @deprecated use {@link #getProjectUuid()}
	 */
	@Deprecated
	public int getProjectId() {
		return LegacyIdMap.getInstance().getLegacyIdByUuid(template.getProjectUuid());
	}

	public String getProjectUuid() {
		return template.getProjectUuid();
	}

	/**
	 * Calculate the step identifier for this template. Note that this value may be different each time it's queried, if steps are added or deleted with a lesser ordinal.
	 *
	 * @return the step identifier for this template.
	 * @deprecated use getStepUuid
	 */
	@Deprecated
	public int getStepId() {
		// The ordinal comes from a live project lookup each time, so it can shift when earlier
		// steps are added or removed; a template with no step returns 0, matching the "all steps"
		// value of findAll.
		String projectUuid = template.getProjectUuid();
		String stepUuid = template.getStepUuid();
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "UUID").wrap();
		}
		if (TextUtils.isEmpty(stepUuid)) {
			// Templates do not have to be bound to a specific step
			return 0;
		}
		try {
			Project proj = Project.findByUuid(conn, projectUuid);
			if (proj == null) {
				throw APIException.invalid("Project", "UUID").wrap();
			}
			Step step = proj.getStep(stepUuid);
			if (step == null) {
				throw APIException.invalid("Step", "UUID").wrap();
			}
			return step.getStepOrdinal();
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	public String getStepUuid() {
		return template.getStepUuid();
	}

	/**
	 * Fetch the body of this template.
	 *
	 * @return the body-text of this template, or {@code null} if it has no body.
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public String getBodyText() {
		// Not-live templates throw here, whereas the legacy setters below silently do nothing for
		// them.
		if (!template.isLive()) {
			throw APIException.dead("Template").wrap();
		}
		try {
			// Each legacy body getter makes its own server request for the en_US body, and null
			// means no body exists for that locale.
			TemplateBody body = getTemplateBody(DEFAULT_LOCALE);
			return body != null ? body.getBodyText() : null;
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	/**
	 * Fetch the description of this template.
	 *
	 * @return the description of this template, or {@code null} if it has no body.
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public String getDescription() {
		if (!template.isLive()) {
			throw APIException.dead("Template").wrap();
		}
		try {
			TemplateBody body = getTemplateBody(DEFAULT_LOCALE);
			return body != null ? body.getDescription() : null;
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	/**
	 * Fetch the email address of the sender for this template.
	 *
	 * @return the email address of the sender for this template, or {@code null} if it has no body.
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public String getFrom() {
		if (!template.isLive()) {
			throw APIException.dead("Template").wrap();
		}
		try {
			TemplateBody body = getTemplateBody(DEFAULT_LOCALE);
			return body != null ? body.getFrom() : null;
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	/**
	 * Fetch the locale of this template.
	 *
	 * @return always the default locale, en_US.
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public String getLocale() {
		return DEFAULT_LOCALE;
	}

	/**
	 * Fetch the name of this template.
	 *
	 * @return the name of this template, or {@code null} if this template was not created.
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public String getName() {
		return template.getType();
	}

	/**
	 * Fetch the name of this template.
	 *
	 * @return the name of this template, or {@code null} if this template was not created.
	 */
	public String getType() {
		return template.getType();
	}

	/**
	 * Fetch the subject of this template.
	 *
	 * @return the subject of this template, or {@code null} if it has no body.
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public String getSubject() {
		if (!template.isLive()) {
			throw APIException.dead("Template").wrap();
		}
		try {
			TemplateBody body = getTemplateBody(DEFAULT_LOCALE);
			return body != null ? body.getSubject() : null;
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	/**
	 * Update the body of this template.
	 *
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public void setBodyText(String bodyText) {
		if (!template.isLive()) {
			return;
		}
		try {
			// Fetches, changes and saves the en_US body in one step; if there is no body nothing
			// is created and the value is dropped.
			TemplateBody body = getTemplateBody(DEFAULT_LOCALE);
			if (body != null) {
				body.setBodyText(bodyText);
				body.update();
			}
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	/**
	 * Sets the description of this template.
	 *
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public void setDescription(String description) {
		if (!template.isLive()) {
			return;
		}
		try {
			TemplateBody body = getTemplateBody(DEFAULT_LOCALE);
			if (body != null) {
				body.setDescription(description);
				body.update();
			}
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	/**
	 * Sets the email address of the sender for this template.
	 *
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public void setFrom(String from) {
		if (!template.isLive()) {
			return;
		}
		try {
			TemplateBody body = getTemplateBody(DEFAULT_LOCALE);
			if (body != null) {
				body.setFrom(from);
				body.update();
			}
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	/**
	 * Sets the locale of this template.
	 *
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public void setLocale(String newLocale) {
		// Ignored: only the en_US locale is supported.
	}

	/**
	 * Sets the name of this template.
	 *
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public void setName(String name) {
		template.setType(name);
	}

	/**
	 * Sets the type of this template.
	 */
	public void setType(String newType) {
		template.setType(newType);
	}

	/**
	 * @deprecated Use {@link #setProjectUuid(String)} instead.
	 */
	@Deprecated
	public void setProjectId(int newProjectId) {
		String projectUuid = LegacyIdMap.getInstance().getUuidByLegacyId(newProjectId);
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "ID").wrap();
		}
		template.setProjectUuid((projectUuid));
	}

	public void setProjectUuid(String newProjectUuid) {
		template.setProjectUuid(newProjectUuid);
	}

	/**
	 * @deprecated use setStepUuid()
	 */
	@Deprecated
	public void setStepId(int newStepId) {
		// The project UUID must already be set, because the step number is resolved within that
		// project and stored as the step's UUID.
		String projectUuid = template.getProjectUuid();
		if (TextUtils.isEmpty(projectUuid)) {
			throw APIException.invalid("Project", "UUID").wrap();
		}
		try {
			Project proj = Project.findByUuid(conn, projectUuid);
			if (proj == null) {
				throw APIException.invalid("Project", "UUID").wrap();
			}
			Step step = proj.getStep(newStepId);
			if (step == null) {
				throw APIException.invalid("Step", "ID").wrap();
			}
			template.setStepUuid(step.getUid());
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	public void setStepUuid(String newStepUuid) {
		template.setStepUuid(newStepUuid);
	}

	/**
	 * Sets the subject of this template.
	 *
	 * @deprecated This call is supported primarily for legacy clients.
	 */
	@Deprecated
	public void setSubject(String subject) {
		if (!template.isLive()) {
			return;
		}
		try {
			TemplateBody body = getTemplateBody(DEFAULT_LOCALE);
			if (body != null) {
				body.setSubject(subject);
				body.update();
			}
		} catch (IOException ioe) {
			throw APIException.unexpected(ioe).wrap();
		} catch (ServiceException se) {
			throw se.wrap();
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(this.getClass().getName());
		builder.append("[").append(template.toString()).append("]");
		return builder.toString();
	}
}
