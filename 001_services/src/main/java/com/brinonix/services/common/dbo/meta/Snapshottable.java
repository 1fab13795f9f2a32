package com.brinonix.services.common.dbo.meta;

/**
 * Marks the records that take part in snapshots (projects, selectors, environments): each keeps
 * its own snapshot UUID, snapshot set, set order and parent.
 */
public interface Snapshottable {
}
