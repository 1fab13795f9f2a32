package com.brinonix.services.common.dbo.meta;

/**
 * An object that can report, field by field, how a later state of itself differs from it.
 */
public interface Diffable<T> {

	/**
	 * Reports each field that differs between this (the state before) and after to the callback,
	 * named by the label the class gives that field.
	 */
	void diff(T after, DiffCallback cb);

	/**
	 * Told of each changed field found by a diff; usually through a {@link DiffContext}.
	 */
	interface DiffCallback {

		/** A plain field changed; the values are ints, booleans, strings, enums or null. */
		void changed(String field, Object before, Object after);

		/** A free-text field changed; the values are meant to be searched word by word. */
		void changedTokenized(String field, String before, String after);

		/** A secret field (a password, hidden data) changed; its values are not passed on. */
		void changedSecure(String field);
	}
}
