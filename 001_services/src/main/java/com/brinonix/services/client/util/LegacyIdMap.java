/*
 * Hands out integer IDs for UUID strings through one shared instance, keeping a forward and a
 * reverse HashMap in step under the instance lock. A lookup by UUID creates a mapping on first
 * use, and removal drops both directions together.
 */
package com.brinonix.services.client.util;

import com.brinonix.services.common.annotation.LockNeeded;
import com.brinonix.services.common.annotation.LockUsed;
import com.brinonix.services.common.annotation.ThreadSafe;

import java.util.HashMap;

/**
 * A map of UUIDs to integer "legacy IDs" for interface that still use integers.
 */
@ThreadSafe
public class LegacyIdMap {
	private static final LegacyIdMap INSTANCE = new LegacyIdMap();

	/**
	 * Counter for the next ID. The first UUID mapped gets 100000 and the second gets 100001.
	 */
	@LockNeeded("this")
	private static int nextLegacyId = 100000;

	@LockNeeded("this")
	private final HashMap<Integer,String> legacyToUuid = new HashMap<>();

	@LockNeeded("this")
	private final HashMap<String,Integer> uuidToLegacy = new HashMap<>();

	private LegacyIdMap() {
		// Singleton
	}

	public static LegacyIdMap getInstance() {
		return INSTANCE;
	}

	@LockUsed("this")
	public synchronized int getLegacyIdByUuid(String uuid) {
		// A null UUID maps to 0 and creates no entry.
		if (uuid == null) {
			return 0;
		}

		Integer legacyId = uuidToLegacy.get(uuid);
		return legacyId == null ? createNewLegacyMapping(uuid) : legacyId.intValue();
	}

	@LockUsed("this")
	public synchronized String getUuidByLegacyId(int legacyId) {
		return legacyToUuid.get(legacyId);
	}

	@LockUsed("this")
	public synchronized void removeLegacyMapping(String uuid) {
		Integer legacyId = uuidToLegacy.remove(uuid);
		if (legacyId != null) {
			legacyToUuid.remove(legacyId);
		}
	}

	private int createNewLegacyMapping(String uuid) {
		Integer legacyId = nextLegacyId++;
		uuidToLegacy.put(uuid, legacyId);
		legacyToUuid.put(legacyId, uuid);
		return legacyId.intValue();
	}

}
