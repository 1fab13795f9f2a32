/*
 * Stand-in for the WebSphere security API (not WebSphere's own code): only the members that the product's
 * client/jfs/was classes and their example use, written from those callers.
 */
package com.ibm.websphere.security;

import java.util.List;

/** A list of names a user registry hands back to the server. */
public class Result {

	/**
	 * Unlike WebSphere's Result, this stub has no more-entries flag.
	 */
	private List<String> list;

	public void setList(List<String> list) {
		this.list = list;
	}

	public List<String> getList() {
		return list;
	}
}
