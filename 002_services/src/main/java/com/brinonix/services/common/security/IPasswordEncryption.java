/*
 * A pluggable password encryption scheme: it is set up from configuration and manages key files.
 * It turns plaintext bytes into EncryptedInfo that carries the key information decrypt needs to
 * reverse it.
 */
package com.brinonix.services.common.security;

import java.net.URL;
import java.util.Properties;

public interface IPasswordEncryption
{
	public void initialize(Properties props, URL conf) throws Exception;
	
	public void generateKey() throws Exception;
	
	public void createKeyFile(String fileLocation) throws Exception;
	
	public void exportKeyFile(String fileLocation) throws Exception;
	
	public String getName();

	public EncryptedInfo encrypt(byte[] plaintext_password) throws PasswordEncryptException;
	
	public byte[] decrypt(EncryptedInfo encrypted_bytes) throws PasswordDecryptException;
}
