/*
 * Stand-in for the WebSphere security API (not WebSphere's own code): only the members that the product's
 * client/jfs/was classes and their example use, written from those callers.
 */
package com.ibm.websphere.security;

/**
 * Unlike WebSphere's class, this stub takes no message or cause.
 */
public class EntryNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;
}
