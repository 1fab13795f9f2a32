/*
 * Exercises notification templates, their per-locale bodies, and messages rendered through the
 * connection. A project is created once before the tests, and its uuid is shared so that every
 * template is created under it. Each body is created against a template wrapper, with the parent
 * uuid set explicitly. The tests check lookup by locale, that a subject set on the template
 * reaches the stored body, that refused calls raise the expected exception, and that deleting a
 * template removes its bodies.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.dbo.MessageDBO;

/** Notification templates with a body per locale, and messages translated through the connection. */
class TemplatesTest {
	static ClientTestSupport support;
	static APIClientConnection conn;
	/**
	 * The uuid of the project made in start; a template created without a project is refused.
	 */
	static String projectUuid;

	@BeforeAll
	static void start() throws IOException, ServiceException {
		support = ClientTestSupport.start();
		conn = support.login(Protocol.BINARY);
		Project project = new Project(conn);
		project.setName("Notified");
		projectUuid = project.create().getUuid();
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	/**
	 * Builds and saves one locale's body with a fixed sender and text, keeping the ${BUILD_TAG}
	 * placeholder as written. The template must already be created, because its uuid becomes the
	 * parent.
	 */
	private static TemplateBody body(Template template, String locale, String subject) throws IOException, ServiceException {
		TemplateBody body = new TemplateBody(conn, template);
		body.setParentTemplateUuid(template.getUuid());
		body.setLocale(locale);
		body.setFrom("builds@example.com");
		body.setSubject(subject);
		body.setBodyText("Build ${BUILD_TAG} finished.");
		return body.create();
	}

	@Test
	@SuppressWarnings("deprecation")
	void templatesJob() throws Exception {
		Template template = new Template(conn, projectUuid, null, "pass").create();
		assertNotNull(template.getUuid());
		TemplateBody english = body(template, "en_US", "Build passed");
		body(template, "de_DE", "Build erfolgreich");
		assertEquals(template.getUuid(), english.getParentTemplateUuid());

		assertEquals("Build erfolgreich", template.getTemplateBody("de_DE").getSubject());
		// A locale with no body yields null.
		assertNull(template.getTemplateBody("fr_FR"));
		// The template's subject is the English body's subject here, and setSubject writes through
		// to the stored body without an update call.
		assertEquals("Build passed", template.getSubject());
		template.setSubject("Build OK");
		assertEquals("Build OK", TemplateBody.findByUuid(conn, english.getUuid()).getSubject());
		assertEquals(List.of(template.getUuid()), Template.findAllByProject(conn, projectUuid).stream().map(Template::getUuid).toList());
		int projectId = Project.findByUuid(conn, projectUuid).getProjectId();
		// findById takes the numeric project id, 0, the type and a locale.
		assertEquals(template.getUuid(), Template.findById(conn, projectId, 0, "pass", "en_US").getUuid());
		assertTrue(Template.findBaseTemplates(conn).isEmpty());

		template.setType("fail");
		template.update();
		assertEquals("fail", Template.findByUuid(conn, template.getUuid()).getType());

		TemplateBody german = template.getTemplateBody("de_DE");
		german.setBodyText("Build ${BUILD_TAG} fertig.");
		german.update();
		// The change is seen through a fresh lookup via the template, so update stored it.
		assertEquals("Build ${BUILD_TAG} fertig.", template.getTemplateBody("de_DE").getBodyText());
		german.delete();
		assertNull(template.getTemplateBody("de_DE"));

		// A template goes with its bodies.
		String uuid = template.getUuid();
		template.delete();
		assertNull(template.getUuid());
		assertNull(Template.findByUuid(conn, uuid));
		// The English body was never deleted on its own, yet it is gone.
		assertNull(TemplateBody.findByUuid(conn, english.getUuid()));
	}

	@Test
	void templateChecks() throws Exception {
		assertThrows(APIException.class, () -> new Template(conn, null, null, "pass").create());
		assertThrows(APIException.class, () -> new Template(conn, projectUuid, null, "").create());
		assertThrows(APIException.class, () -> Template.deleteByUuid(conn, ""));
		// A body needs a template; null is rejected with IllegalArgumentException before any call
		// is made.
		assertThrows(IllegalArgumentException.class, () -> new TemplateBody(conn, null));
		Template template = new Template(conn, projectUuid, null, "start").create();
		// An empty locale is refused.
		assertThrows(APIException.class, () -> template.getTemplateBody(""));
		TemplateBody unsaved = new TemplateBody(conn, template);
		assertThrows(APIException.class, unsaved::update);
		assertThrows(APIException.class, unsaved::delete);
		TemplateBody saved = body(template, "en_US", "Started");
		// Creating a saved body again is refused; once its template is deleted, updating the body
		// is refused as well.
		assertThrows(APIException.class, saved::create);
		template.delete();
		assertThrows(APIException.class, saved::update);
	}

	@Test
	@SuppressWarnings("deprecation")
	void messagesAreTranslatedThroughTheConnection() throws Exception {
		// Uses the first severity constant, a message key and two arguments.
		MessageDBO dbo = new MessageDBO(MessageDBO.Severity.values()[0], "BuildFailed", "N_42", "make");
		Message message = new Message(conn, dbo);
		// toString is the connection's translation, and the text contains the key and the first
		// argument.
		assertEquals(conn.translate(dbo), message.toString());
		assertTrue(message.toString().contains("BuildFailed") && message.toString().contains("N_42"));
		assertEquals(List.of("N_42", "make"), List.of(message.getArgs()));
		// A message arg wraps a single argument, and its toString is the raw value.
		assertEquals("N_42", new MessageArg(conn, message.getMessageArgs().get(0)).toString());
	}
}
