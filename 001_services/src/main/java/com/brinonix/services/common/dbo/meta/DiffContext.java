package com.brinonix.services.common.dbo.meta;

/**
 * Compares the before and after value of each field a Diffable hands it and tells the callback
 * about the ones that differ. A null value differs from any non-null value.
 */
public final class DiffContext {

	/**
	 * Every difference found goes to this one callback, in the order the Diffable reports fields.
	 */
	private final Diffable.DiffCallback cb;

	public DiffContext(Diffable.DiffCallback cb) {
		this.cb = cb;
	}

	/** Ints and booleans come here boxed, so 3 and 3 or true and true compare equal. */
	public void diff(String field, Object before, Object after) {
		if (!same(before, after))
			cb.changed(field, before, after);
	}

	public void diffTokenized(String field, String before, String after) {
		if (!same(before, after))
			cb.changedTokenized(field, before, after);
	}

	/** Only that the field changed is reported, never its values. */
	public void diffSecure(String field, String before, String after) {
		if (!same(before, after))
			cb.changedSecure(field);
	}

	private static boolean same(Object before, Object after) {
		// Compared by equals, so equal but distinct strings count as unchanged; null matches only
		// null.
		return (before == null) ? (after == null) : before.equals(after);
	}
}
