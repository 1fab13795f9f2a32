/*
 * Exercises the client-side User and AccessGroup classes over one JSON root connection, opened in
 * start and closed in stop. Every test therefore shares the same server state, and each test uses
 * its own login (ann, bob, cy, dan). The helpers create an object and return what create gives
 * back. The tests cover lookup, update with its audit trail, group membership and inheritance,
 * privileges, the licence reset, and the message keys the API raises on bad calls.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Permission;
import com.brinonix.services.common.api.Privilege;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.QueryResponse;
import com.brinonix.services.common.db.SqlCond;
import com.brinonix.services.common.dbo.UserDBO;
import com.brinonix.services.common.util.enums.ExtensibleEnumSet;

/** Users through the client classes against the stand-in: the user job, privileges, the licence. */
class UserTest {
	/**
	 * The server is started once for the class, and conn is the logged-in connection that every
	 * helper and test uses.
	 */
	static ClientTestSupport support;
	static APIClientConnection conn;

	@BeforeAll
	static void start() throws Exception {
		support = ClientTestSupport.start();
		conn = support.login(Protocol.JSON);
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	/**
	 * The name is the login upper-cased and the password is "pw-" plus the login, so "ann" gives
	 * name ANN and password pw-ann. The returned object is the one create returns, which carries
	 * the UUID and user id the tests read.
	 */
	private static User user(String login) throws Exception {
		User user = new User(conn);
		user.setName(login.toUpperCase());
		user.setLogin(login);
		user.setPassword("pw-" + login);
		return user.create();
	}

	/**
	 * The created group's getLevel is the bit number that addAccessGroup takes and that
	 * getAccessGroups sets in its BitSet.
	 */
	private static AccessGroup group(String name) throws Exception {
		AccessGroup group = new AccessGroup(conn);
		group.setName(name);
		return group.create();
	}

	@Test
	void manageUsers() throws Exception {
		User ann = user("ann");
		// The UUID is kept so the lookups after delete can check that the user is gone.
		String uuid = ann.getUuid();
		assertEquals("ann", User.findByUuid(conn, uuid).getLogin());
		assertEquals(uuid, User.findById(conn, ann.getUserId()).getUuid());
		assertEquals(uuid, User.findByLogin(conn, "ann").getUuid());
		// The filter matches the login column, so exactly one row is expected while ann exists.
		QueryFilter filter = new QueryFilter();
		filter.setWhere(SqlCond.eq(new ColumnRef("user.login"), "ann"));
		QueryResponse found = User.findFiltered(conn, filter);
		assertEquals(1, found.getTotalRows());

		ann.setEmail("ann@example.com");
		ann.update();
		assertEquals("ann@example.com", User.findByLogin(conn, "ann").getEmail());
		// The audit log has one entry per change, in order: the create from the helper, then the
		// update just above.
		assertEquals(List.of("Create", "Update"), ann.getAuditLog().stream().map(AuditLog::getType).toList());
		// ann logs in with her password (which the update kept) and out: her session log has both
		APIClientConnection annConn = support.connect(Protocol.XML);
		annConn.authUser("ann", "pw-ann");
		annConn.logout();
		assertEquals(List.of("Create", "Delete"), ann.getSessionAuditLog().stream().map(AuditLog::getType).toList());

		AccessGroup builders = group("Builders");
		ann.addAccessGroup(builders.getLevel());
		assertEquals(List.of(uuid), builders.getMemberUsers().stream().map(User::getUuid).toList());
		ann.deleteAccessGroup(builders.getLevel());
		// getAccessGroups(true) holds only direct groups, so it is empty once the one group is
		// removed.
		assertTrue(ann.getAccessGroups(true).isEmpty());

		// three failed logins locked the account (as a client sends a user's record)
		UserDBO locked = new UserDBO();
		locked.setUuid(uuid);
		locked.setLogin("ann");
		locked.setFailCount(3);
		locked.setFailState(1);
		new User(conn, locked).update();
		// unlockAccount clears only the fail state; the count of 3 stays on the record until
		// resetLogin sets it to 0.
		ann.unlockAccount();
		assertEquals(0, User.findByUuid(conn, uuid).getFailState());
		assertEquals(3, User.findByUuid(conn, uuid).getFailCount());
		ann.resetLogin();
		assertEquals(0, User.findByUuid(conn, uuid).getFailCount());

		// After delete, findByUuid returns null rather than throwing, and findAll no longer lists
		// the UUID.
		ann.delete();
		assertNull(User.findByUuid(conn, uuid));
		assertTrue(User.findAll(conn).stream().noneMatch(u -> uuid.equals(u.getUuid())));
	}

	@Test
	void privilegesComeFromTheGroupsAndWhatTheyInherit() throws Exception {
		User bob = user("bob");
		AccessGroup runners = group("Runners");
		AccessGroup auditors = group("Auditors");
		runners.grantPermission(Permission.RunBuild);
		auditors.grantPrivilege(Privilege.ViewAllAudits);
		// Runners inherits Auditors, so bob is placed only in Runners but still gets what Auditors
		// grants.
		runners.addInheritedGroup(auditors.getLevel());
		bob.addAccessGroup(runners.getLevel());

		// With true only bob's direct group is set; with false the inherited Auditors bit joins
		// it, so the expected set gains that level.
		BitSet direct = new BitSet();
		direct.set(runners.getLevel());
		assertEquals(direct, bob.getAccessGroups(true));
		direct.set(auditors.getLevel());
		assertEquals(direct, bob.getAccessGroups(false));

		// RunBuild comes from the Permission granted to Runners and ViewAllAudits from inherited
		// Auditors; the set's text becomes the failure message.
		ExtensibleEnumSet<Privilege> privileges = bob.getPrivileges();
		assertTrue(privileges.contains(Privilege.RunBuild) && privileges.contains(Privilege.ViewAllAudits), privileges.toString());
		// the deprecated Permission set drops the privileges it has no constant for
		assertEquals(EnumSet.of(Permission.RunBuild), bob.getPermissions());
	}

	@Test
	void resetLicenseGoesToTheServerAndGrantsNothing() throws Exception {
		User cy = user("cy");
		// resetLicense leaves the stored user as it was, so its toString matches a fresh fetch,
		// and it grants no privileges.
		cy.resetLicense();
		assertEquals(cy.toString(), User.findByUuid(conn, cy.getUuid()).toString());
		assertTrue(cy.getPrivileges().isEmpty());

		User.deleteByUuid(conn, cy.getUuid());
		// Once the user is deleted by UUID, a reset on the old object is answered with the
		// GenericInvalid key.
		APIException gone = assertThrows(APIException.class, cy::resetLicense);
		assertEquals("GenericInvalid", gone.getMessageKey());
	}

	@Test
	void errorPaths() throws Exception {
		User dan = user("dan");
		// dan already exists on the server, so a second create is refused with APIObjectLive.
		assertEquals("APIObjectLive", assertThrows(APIException.class, dan::create).getMessageKey());
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> User.findByLogin(conn, "")).getMessageKey());
		// Deleting the user with UUID "1" is refused with UserRootIsMagic.
		assertEquals("UserRootIsMagic", assertThrows(APIException.class, () -> User.deleteByUuid(conn, "1")).getMessageKey());
		// Group level 0 is rejected as invalid.
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> dan.addAccessGroup(0)).getMessageKey());
		// a group the server does not hold
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> dan.addAccessGroup(999)).getMessageKey());
		// A User that was never created has no server object, so update gives APIObjectDead; after
		// delete, dan gets the same key for resetLogin.
		assertEquals("APIObjectDead", assertThrows(APIException.class, () -> new User(conn).update()).getMessageKey());
		dan.delete();
		assertEquals("APIObjectDead", assertThrows(APIException.class, dan::resetLogin).getMessageKey());
	}
}
