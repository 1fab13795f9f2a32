/*
 * Keeps a two-way, in-memory mapping between integer IDs and UUID strings through one shared
 * instance whose two hash maps must stay exact inverses. Numbers are only allocated when one is
 * asked for by UUID, and a lookup by number never allocates; unknown numbers give null. Every
 * public method is synchronized on the instance, so lookups, allocation and removal do not
 * interleave.
 */
package com.brinonix.services.client.util;

import java.util.HashMap;

/*
 * Legacy map for converting between BrinoNix legacy integer IDs and
 * BrinoNix UUID-based IDs.
 */
public class LegacyIdMap
{
	private static LegacyIdMap instance = new LegacyIdMap();
	/**
	 * The first UUID seen gets 100000, the next 100001, and so on; numbers are not reused after
	 * removeLegacyMapping.
	 */
	private static int nextLegacyId = 100000;

	// ---------------------------------------------------------------------------

	private final HashMap<Integer, String> legacyToUuid;
	private final HashMap<String, Integer> uuidToLegacy;

	// ---------------------------------------------------------------------------

	private LegacyIdMap()
	{
		this.legacyToUuid = new HashMap<Integer, String>();
		this.uuidToLegacy = new HashMap<String, Integer>();
	}

	// ---------------------------------------------------------------------------

	public static LegacyIdMap getInstance()
	{
		return(instance);
	}

	// ===========================================================================

	public synchronized int getLegacyIdByUuid(String uuid)
	{
		// A null UUID yields 0 without allocating, so 0 never maps to a UUID.
		if(uuid == null)
			return(0);

		Integer legacyId = uuidToLegacy.get(uuid);
		// An unknown UUID gets a fresh number, so later calls with the same UUID return that same
		// value.
		return(legacyId == null ? createNewLegacyMapping(uuid) : legacyId.intValue());
	}

	// ---------------------------------------------------------------------------

	public synchronized String getUuidByLegacyId(int legacyId)
	{
		return(legacyToUuid.get(legacyId));
	}

	// ---------------------------------------------------------------------------

	public synchronized void removeLegacyMapping(String uuid)
	{
		// Try to remove entry (won't be contained if it has not been allocated)
		Integer legacyId = uuidToLegacy.remove(uuid);
		// Both maps are cleaned together to keep them inverse; an unknown UUID leaves both
		// unchanged.
		if(legacyId != null)	// If contained ...
		{
			legacyToUuid.remove(legacyId);
		}
	}

	// ===========================================================================

	private int createNewLegacyMapping(String uuid)
	{
		// Only called from synchronized getLegacyIdByUuid, so the lock is already held while both
		// maps are written.
		Integer legacyId = getNextLegacyId();
		uuidToLegacy.put(uuid, legacyId);
		legacyToUuid.put(legacyId, uuid);
		return(legacyId);
	}

	// ---------------------------------------------------------------------------

	private synchronized int getNextLegacyId()
	{
		return(nextLegacyId++);
	}

	// ===========================================================================
}
