package com.brinonix.services.client.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.cli.audit.OutputFormat;
import com.brinonix.services.client.cli.audit.Renderer;
import com.brinonix.services.client.dbo.AccessGroup;
import com.brinonix.services.client.dbo.User;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.db.ColumnRef;
import com.ibm.icu.util.ULocale;

/** bfauditlog run as a user runs it (its own JVM), after changes made through the client classes. */
class AuditLogViewerTest {
	static ClientTestSupport support;

	@BeforeAll
	static void start() throws Exception {
		support = ClientTestSupport.start();
		APIClientConnection conn = support.login(Protocol.BINARY);
		for (String login : new String[] { "ann", "bob", "cy" }) {
			User user = new User(conn);
			user.setName(login.toUpperCase());
			user.setLogin(login);
			user.create();
			user.setEmail(login + "@example.com");
			user.update();
		}
		AccessGroup group = new AccessGroup(conn);
		group.setName("Builders");
		group.create();
		group.setName("B&<\u0001>");
		group.update();
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	/** Exit code, then the output lines. */
	private static List<String> run(String... args) throws IOException, InterruptedException {
		String cp = location(AuditLogViewer.class) + File.pathSeparator + location(ULocale.class);
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", cp, AuditLogViewer.class.getName(), "-H", "127.0.0.1", "-P", String.valueOf(support.getPort()),
				"-u", ClientTestSupport.USER, "-p", ClientTestSupport.PASSWORD, "-E", "UTF-8"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		List<String> lines = new ArrayList<>();
		lines.add(String.valueOf(p.waitFor()));
		lines.addAll(Arrays.asList(out.split("\r?\n", -1)));
		return lines;
	}

	private static String location(Class<?> type) {
		return new File(type.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
	}

	@Test
	void listsClassesAndTheirFields() throws Exception {
		assertEquals(List.of("0", "* AccessGroup", "* Session", "* User", ""), run("-L"));

		List<String> fields = run("-c", "User,Nope", "-L");
		assertEquals("0", fields.get(0));
		assertEquals("Nope:", fields.get(1));
		assertEquals("\tNo such audit class.", fields.get(2));
		int user = fields.indexOf("User:");
		assertTrue(fields.subList(user, fields.size()).containsAll(List.of("\taudit.type", "\tsnLogin", "\tsoEmail", "\tsxUserLogin")),
				fields.toString());
	}

	@Test
	void queriesByClassAndUserSortedAndLimitedInEachFormat() throws Exception {
		String[] query = { "-c", "User", "-a", ClientTestSupport.USER, "-f", "audit.type,snLogin", "-s", "-snLogin", "-l", "2",
				"audit.type:Create" };
		assertEquals(List.of("0", "", "totalHits=3", "", "0:", "\taudit.type: Create", "\tsnLogin: cy", "", "1:",
				"\taudit.type: Create", "\tsnLogin: bob", "", ""), run(query));
		assertEquals(List.of("0", "\"\"", "\"3\"", "\"\"", "\"audit.type\",\"snLogin\"", "\"Create\",\"cy\"", "\"Create\",\"bob\"", "\"\"", ""),
				run(with(query, "-t", "CSV")));
		assertEquals(List.of("0", "[ ", "3,", "[\"audit.type\", \"snLogin\"],", "[\"Create\", \"cy\"],", "[\"Create\", \"bob\"]", "]", ""),
				run(with(query, "-t", "json")));
		List<String> xml = run(with(query, "-t", "XML"));
		assertEquals("<auditLogRecords totalHits=\"3\">", xml.get(1));
		assertEquals("\t\t<string key=\"snLogin\" value=\"cy\" />", xml.get(5));
		assertEquals("</auditLogRecords>", xml.get(xml.size() - 2));
		// markup is escaped, and a control character becomes U+FFFD and its hex code
		assertEquals("\t\t<string key=\"snName\" value=\"B&amp;&lt;\ufffd01&gt;\" />",
				run("-c", "AccessGroup", "-t", "XML", "-f", "snName", "audit.type:Update").get(4));

		// --bare leaves out header and footer; another user has made no entries
		assertEquals(List.of("0", "\"Create\",\"cy\"", "\"Create\",\"bob\"", ""), run(with(query, "-t", "CSV", "--bare")));
		assertEquals(List.of("0", "[\"Create\", \"cy\"],", "[\"Create\", \"bob\"]", ""), run(with(query, "-t", "JSON", "--bare")));
		assertEquals(List.of("0", "\"\"", "\"0\"", "\"\"", "\"audit.type\",\"snLogin\"", "\"\"", ""),
				run("-c", "User", "-a", "nobody", "-t", "CSV", "-f", "audit.type,snLogin"));
	}

	private static String[] with(String[] query, String... more) {
		List<String> args = new ArrayList<>(Arrays.asList(more));
		args.addAll(Arrays.asList(query));
		return args.toArray(new String[0]);
	}

	/** Rows read back hold longs and fractions too; every value is an element with its key. */
	@Test
	void xmlRowOfLongFractionAndOtherValueIsWellFormed() throws Exception {
		StringWriter text = new StringWriter();
		Renderer renderer = OutputFormat.XML.newRenderer(new PrintWriter(text, true),
				List.of(new ColumnRef("inSize"), new ColumnRef("inRatio"), new ColumnRef("soWhen")));
		renderer.renderHeader(1);
		renderer.renderRow(new Object[] { 3000000000L, 2.5, new Date(0) });
		renderer.renderFooter();
		NodeList values = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(text.toString()))).getElementsByTagName("auditLog").item(0).getChildNodes();
		List<String> found = new ArrayList<>();
		for (int i = 0; i < values.getLength(); i++) {
			if (values.item(i) instanceof Element e) {
				found.add(e.getTagName() + " " + e.getAttribute("key") + "=" + e.getAttribute("value"));
			}
		}
		assertEquals(List.of("number inSize=3000000000", "number inRatio=2.5", "object soWhen=" + new Date(0)), found);
	}

	@Test
	void printsHelp() throws Exception {
		List<String> help = run("-h");
		assertEquals("0", help.get(0));
		assertTrue(help.contains("--audit.class=<class>[,<class>...]"), help.toString());
		assertTrue(help.contains("-t JSON|XML|CSV|TEXT"), help.toString());
		assertTrue(help.stream().noneMatch(line -> line.startsWith("***")), help.toString());
	}

	@Test
	void errorsGiveTheirMessageAndExitCode() throws Exception {
		assertEquals(List.of("1", "APIMalformedArg: Malformed or unknown option: -x", ""), run("-x"));
		assertEquals(List.of("1", "APIMalformedArg: Malformed or unknown option: -t HTML", ""), run("-t", "HTML"));
		assertEquals(List.of("1", "No such audit class.", ""), run("-c", "Nope"));
		// an unknown column: the server's (as -f, -s or a query term) and one the client rejects itself
		assertEquals(List.of("1", "AuditLogBadColumn: Unknown audit log column: sxNope", ""), run("-f", "audit.type,sxNope"));
		assertEquals(List.of("1", "AuditLogBadColumn: Unknown audit log column: snNope", ""), run("-s", "+snNope"));
		assertEquals(List.of("1", "AuditLogBadColumn: Unknown audit log column: inNope", ""), run("inNope:3"));
		assertEquals(List.of("1", "AuditLogBadColumn: Unknown audit log column: nope",
				"APIMalformedArg: Malformed or unknown option: -f nope", ""), run("-f", "nope"));
		assertEquals(List.of("1", "The query is not valid.", ""), run("-c", "User", "no term"));
		assertEquals(List.of("1", "Login failed: unknown user or wrong password.", ""), run("-p", "wrong", "-L"));
		assertEquals("APICommunicationError", run("-P", "1").get(1).split(":")[0]);
	}
}
