/*
 * Returns a password looked up by a message tag and a second lookup string.
 */
package com.brinonix.services.common.security;

public interface IPasswordLocator {

	public String getPassword(String message_tag, String encryption_alternatives);		
}
