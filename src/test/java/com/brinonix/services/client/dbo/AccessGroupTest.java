/*
 * Logs in over the XML protocol once for the class and exercises AccessGroup against one shared
 * server. One test covers the lifecycle: levels assigned on create, lookup by id, name and filter,
 * rename and the default flag, user membership, inheritance and its reverse lookup, privileges,
 * and delete. errorPaths checks the message key of the APIException each bad call raises.
 * errorPaths deletes its group at the end, so the other test's closing findAll check sees only QA,
 * whichever test runs first.
 */
package com.brinonix.services.client.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.BitSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brinonix.services.ClientTestSupport;
import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Privilege;
import com.brinonix.services.common.api.Protocol;
import com.brinonix.services.common.db.ColumnRef;
import com.brinonix.services.common.db.QueryFilter;
import com.brinonix.services.common.db.SqlCond;
import com.brinonix.services.common.dbo.AccessGroupDBO;

/** Access groups and their members through the client classes against the stand-in. */
class AccessGroupTest {
	/**
	 * Shared by both tests, so each test sees the groups the other leaves behind.
	 */
	static ClientTestSupport support;
	static APIClientConnection conn;

	@BeforeAll
	static void start() throws Exception {
		support = ClientTestSupport.start();
		conn = support.login(Protocol.XML);
	}

	@AfterAll
	static void stop() {
		support.close();
	}

	private static AccessGroup group(String name) throws Exception {
		AccessGroup group = new AccessGroup(conn);
		group.setName(name);
		// create returns the group, now with the level the server assigned to it.
		return group.create();
	}

	@Test
	void manageGroupsAndMembers() throws Exception {
		AccessGroup devs = group("Developers");
		AccessGroup testers = group("Testers");
		// A group's level is its id. User groups start at FIRST_USER_LEVEL_ID, and the group
		// created second gets a higher level.
		assertTrue(devs.getLevel() >= AccessGroupDBO.FIRST_USER_LEVEL_ID && testers.getLevel() > devs.getLevel());
		assertEquals("Developers", AccessGroup.findById(conn, devs.getLevel()).getName());
		assertEquals(testers.getLevel(), AccessGroup.findByName(conn, "Testers").getLevel());
		QueryFilter filter = new QueryFilter();
		filter.setWhere(SqlCond.eq(new ColumnRef("level.name"), "Testers"));
		// Filters on the level.name column; exactly one group matches.
		assertEquals(1, AccessGroup.findFiltered(conn, filter).getTotalRows());

		testers.setName("QA");
		testers.setDefault(true);
		testers.update();
		assertEquals("QA", AccessGroup.findById(conn, testers.getLevel()).getName());
		BitSet defaults = new BitSet();
		// findDefault answers with a BitSet indexed by level. After setDefault(true), only QA's
		// bit is expected to be set.
		defaults.set(testers.getLevel());
		assertEquals(defaults, AccessGroup.findDefault(conn));

		User eve = new User(conn);
		eve.setLogin("eve");
		// The user must exist on the server before its UUID can be added as a member.
		eve.create();
		devs.addMemberUserUuid(eve.getUuid());
		assertEquals(List.of("eve"), devs.getMemberUsers().stream().map(User::getLogin).toList());
		devs.deleteMemberUserUuid(eve.getUuid());
		assertTrue(devs.getMemberUsers().isEmpty());

		devs.addInheritedGroup(testers.getLevel());
		assertEquals(List.of("QA"), devs.getInheritedGroups().stream().map(AccessGroup::getName).toList());
		// findAllChildren lists the groups that inherit from the given level; here that is
		// Developers, which inherits QA.
		assertEquals(List.of("Developers"), AccessGroup.findAllChildren(conn, testers.getLevel()).stream().map(AccessGroup::getName).toList());
		devs.deleteInheritedGroup(testers.getLevel());
		assertTrue(devs.getInheritedGroups().isEmpty());

		devs.grantPrivilege(Privilege.UpdateUser);
		assertTrue(devs.checkPrivilege(Privilege.UpdateUser));
		assertEquals(List.of(Privilege.UpdateUser), List.copyOf(devs.getPrivileges()));
		devs.revokePrivilege(Privilege.UpdateUser);
		assertFalse(devs.checkPrivilege(Privilege.UpdateUser));

		// The level is kept before delete so the finder can be asked about it afterwards.
		int level = devs.getLevel();
		devs.delete();
		// A deleted level gives null from findById, while level 0 raises GenericInvalid.
		assertNull(AccessGroup.findById(conn, level));
		assertEquals(List.of("QA"), AccessGroup.findAll(conn).stream().map(AccessGroup::getName).toList());
	}

	@Test
	void errorPaths() throws Exception {
		AccessGroup ops = group("Ops");
		// A second create on a group that is already live is refused with APIObjectLive.
		assertEquals("APIObjectLive", assertThrows(APIException.class, ops::create).getMessageKey());
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> AccessGroup.findById(conn, 0)).getMessageKey());
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> ops.addMemberUserUuid("")).getMessageKey());
		// A null privilege is refused as APIBadEnum, not GenericInvalid.
		assertEquals("APIBadEnum", assertThrows(APIException.class, () -> ops.grantPrivilege(null)).getMessageKey());
		// what the server does not hold: a user, a group to inherit, a group to delete
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> ops.addMemberUserUuid("no-such-user")).getMessageKey());
		// No group holds level 999 here, so both inheriting it and deleting it raise
		// GenericInvalid.
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> ops.addInheritedGroup(999)).getMessageKey());
		assertEquals("GenericInvalid", assertThrows(APIException.class, () -> AccessGroup.deleteById(conn, 999)).getMessageKey());
		ops.delete();
		// Once deleted, the object refuses further calls with APIObjectDead instead of returning
		// an empty member list.
		assertEquals("APIObjectDead", assertThrows(APIException.class, ops::getMemberUsers).getMessageKey());
	}
}
