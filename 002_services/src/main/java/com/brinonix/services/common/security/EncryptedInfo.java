package com.brinonix.services.common.security;

/**
 * Pairs ciphertext with the key alias that decrypt uses to choose the master key.
 */
public class EncryptedInfo {

	/*
	 * This class encapsulates encrypted bytes together with the
	 * key information needed by a decryption algorithm to decrypt
	 * those particular bytes.
	 * 
	 */
	
	private byte[] bytes;
	private String info;
	
	public EncryptedInfo(byte[] encryptedBytes, String keyInfo)
	{
		bytes = encryptedBytes;
		info = keyInfo;
	}
	
	public byte[] getEncryptedBytes()
	{
		return bytes;
	}
	
	public String getKeyInfo()
	{
		return info;
	}
}
