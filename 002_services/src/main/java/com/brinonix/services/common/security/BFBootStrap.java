/*
 * Encrypts and decrypts password bytes with AES/CBC/PKCS5Padding under one key, which
 * setSecretBootStrapKey builds from text and which must be set before encrypt or decrypt is
 * called. encrypt puts 10 random salt bytes in front of the input and encrypts the whole; decrypt
 * reverses this and drops the salt. Both take the CBC IV from the first 16 key bytes through
 * getIV, and both re-initialise the one shared Cipher on each call. The initialisation and
 * key-file hooks are empty.
 */
package com.brinonix.services.common.security;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.Base64;

import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BFBootStrap implements IPasswordEncryption
{

	private static final String CIPHER_ALGORITHM = "AES";

	private static final String CIPHER_MODE = "CBC";

	private static final String CIPHER_PADDING = "PKCS5Padding";

	private static final String SECURE_RANDOM = "SHA1PRNG";

	private static final int SALT_LENGTH = 10;

	private String keyAlias = null;
	
	private SecretKey secretKey = null;
	
	private Cipher cipher;

	private SecureRandom random;

	private IvParameterSpec ivParamSpec = null;

	/**
	 * The Cipher and SHA1PRNG lookups can fail only with GeneralSecurityException, which is
	 * reported through APIException.unexpected.
	 */
	public BFBootStrap() throws APIException
	{
		try
		{
			cipher = Cipher.getInstance(CIPHER_ALGORITHM + "/" + CIPHER_MODE + "/" + CIPHER_PADDING);
			random = SecureRandom.getInstance(SECURE_RANDOM);
		}
		catch (GeneralSecurityException gse)
		{
			throw APIException.unexpected(gse);
		}
	}

	public void initialize(Properties props, URL conf) throws Exception
	{
	}

	public EncryptedInfo encrypt(byte[] decrypted_bytes) throws PasswordEncryptException
	{
		try
		{
			// Example: a 5-byte password plus 10 salt bytes gives 15 bytes, which PKCS5 padding
			// turns into 16 bytes of ciphertext. With no key set, getIV fails on the null key and
			// the caller gets PasswordEncryptException.
			byte[] salt = new byte[SALT_LENGTH];
			random.nextBytes(salt);
			byte[] holder = new byte[decrypted_bytes.length + salt.length];
			System.arraycopy(salt, 0, holder, 0, salt.length);
			System.arraycopy(decrypted_bytes, 0, holder, salt.length, decrypted_bytes.length);
			ivParamSpec = getIV(secretKey);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParamSpec, random);
			byte[] encrypted_bytes = cipher.doFinal(holder);
			return new EncryptedInfo(encrypted_bytes, this.keyAlias);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new PasswordEncryptException();
		}
	}

	public byte[] decrypt(EncryptedInfo info) throws PasswordDecryptException
	{
		String encryptionAlias = null;
		try
		{
			encryptionAlias = info.getKeyInfo();

			byte[] decrypted_bytes = null;

			SecretKey tempSecretKey = secretKey;
			if (tempSecretKey == null)
				throw new PasswordDecryptException("Could not find alias \"" + encryptionAlias
						+ "\" in password encryption config file.");

			IvParameterSpec tempIVParamSpec = getIV(tempSecretKey);
			cipher.init(Cipher.DECRYPT_MODE, tempSecretKey, tempIVParamSpec, random);
			byte[] encryptedBytes = info.getEncryptedBytes();
			decrypted_bytes = cipher.doFinal(encryptedBytes);
			// Reverses encrypt: 16 ciphertext bytes unpad to 15, and dropping the 10 salt bytes
			// leaves the 5 password bytes.
			byte[] password_bytes = new byte[decrypted_bytes.length - SALT_LENGTH];
			System.arraycopy(decrypted_bytes, SALT_LENGTH, password_bytes, 0, decrypted_bytes.length - SALT_LENGTH);
			return password_bytes;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A PasswordDecryptException raised above passes through unchanged; any other failure,
			// such as a padding error from doFinal, is wrapped in a new one.
			if (e instanceof PasswordDecryptException)
				throw (PasswordDecryptException) e;
			else
				throw new PasswordDecryptException(e);
		}
	}

	private IvParameterSpec getIV(SecretKey secretKey)
	{
		// Copies the first 16 encoded key bytes, so the key needs at least 16 bytes. The IV is the
		// same for every call under one key, and decrypt relies on this because the IV is not
		// stored with the ciphertext.
		byte[] iv16 = new byte[16];
		byte[] key = secretKey.getEncoded();
		for (int i = 0; i < 16; i++)
		{
			iv16[i] = key[i];
		}
		return new IvParameterSpec(iv16);
	}

	public void generateKey()
	{
	}

	public String getName()
	{
		return "";
	}

	public void createKeyFile(String fileName)
	{

	}

	public void exportKeyFile(String fileName)
	{
	}
	
	public void setSecretBootStrapKey(final String keyText)
	{
		// The text goes through TextUtils.appendFixed with width 16, then Base64.getBytes.
		// SecretKeySpec keeps only the first 16 resulting bytes, which gives an AES-128 key, and
		// it throws IllegalArgumentException if fewer than 16 are produced.
		StringBuilder sbstring = TextUtils.appendFixed(new StringBuilder(), keyText, 16);
		byte [] temp = Base64.getBytes(sbstring.toString());
		this.secretKey = new SecretKeySpec(temp, 0, 16, CIPHER_ALGORITHM);
	}

}
