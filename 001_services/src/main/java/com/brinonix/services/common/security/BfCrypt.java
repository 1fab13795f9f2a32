package com.brinonix.services.common.security;

import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption backed by an AES master key kept in a key file. The file holds one or more
 * groups, each starting with KEY_HEADER. The last group loaded becomes the current key, and every
 * loaded group stays available for decryption by its alias.
 */
public class BfCrypt implements IPasswordEncryption {


	private static final Logger log = Logger.getLogger(BfCrypt.class.getName());

	private static final String IMPLEMENTATION_NAME = "bfcrypt";



	private static final String PROPERTY_FILE_PROPERTY = "com.brinonix.password.encryption.file"; // property that indicates the location of the key file

	private static final String KEY_ENCRYPTED_PROPERTY = "bf_pwcrypt_key";
	private static final String KEY_ENCRYPTION_PASSWORD_PROPERTY = "bf_pwcrypt_key_password";
	private static final String KEY_ENCRYPTION_PASSWORD_LOCATOR_JAVA_PROPERTY = "bf_pwcrypt_key_password_locator_java";
	private static final String KEY_ENCRYPTION_ALIAS_PROPERTY = "bf_pwcrypt_key_alias";



	private static final String CIPHER_ALGORITHM = "AES";
	private static final String CIPHER_MODE = "CBC";
	private static final String CIPHER_PADDING = "PKCS5Padding";
	private static final String MESSAGE_DIGEST_ALGORITHM = "SHA1";
	private static final String SECURE_RANDOM = "SHA1PRNG";
	private static final String CONFIG_FILE = "bfpwcrypt.conf";




	private static final String PASSWORD_CHANGE_DELIMETER = "::"; // separates the current password from a new one to switch to


	private static final String KEY_HEADER = "#**** Password Encryption Configuration Properties ****";
	private static final String KEY_CREATION_HOST = "# Origination host";
	private static final String KEY_CREATION_DATE = "# Creation date";
	/**
	 * This lock is static, so encrypt, generateKey and current-key decryption are serialized
	 * across all instances, not just within one.
	 */
	private static final Object updateKeyLock = new Object();



	private static final int SYMMETRIC_KEY_LENGTH = 128;
	private static final int SALT_LENGTH = 10;



	private String propertyFile = null; // private variables
	private byte[] keyPassword = null;  // private variables
	private String newPassword = null; // private variables
	private String keyAlias = null; // private variables
	private SecretKey secretKey = null;

	/**
	 * A single Cipher instance is shared by every call. Each use re-inits it, so an init and its
	 * doFinal must not interleave with another call; the callers hold updateKeyLock around them.
	 */
	private Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM + "/" + CIPHER_MODE + "/" + CIPHER_PADDING  ); // private variables - inited once
	private SecureRandom random = SecureRandom.getInstance(SECURE_RANDOM); // private variables

	/**
	 * Maps every alias loaded from the file to its key, so data encrypted under an older group can
	 * still be decrypted after a newer key becomes current.
	 */
	private HashMap<String, SecretKey> secretKeyMap = new HashMap<String,SecretKey>();
	private List<Properties> propertiesList = new ArrayList<Properties>();
	private IvParameterSpec ivParamSpec = null;



	public BfCrypt() throws GeneralSecurityException {
	}

	/**
	 * Completes initialization. This method loads the properties file and
	 * populates class level variables.
	 *
	 * A property file value given as a file URL is converted to a file path.
	 */
	public void initialize(Properties props, URL conf)  {
		try {

			// The location is looked up in order: the passed properties, then the system property,
			// then the default location, which is set as a system property and read back.
			propertyFile = props.getProperty(PROPERTY_FILE_PROPERTY);
			if (propertyFile == null || propertyFile.equals(""))
				propertyFile = System.getProperty(PROPERTY_FILE_PROPERTY);

		    if(propertyFile == null || propertyFile.equals(""))
		    {
		    	PasswordClientConfUtil.setDefaultPasswordEncryptionConfigLocation(conf);
		        propertyFile = System.getProperty(PROPERTY_FILE_PROPERTY);  // re-read the property file
		    }

		    if ( propertyFile != null )
		    {
		        if (propertyFile.startsWith("file:"))
		        {
		            // For a URL like "file:/C:/conf/x.conf", getPath gives "/C:/conf/x.conf". When
		            // a colon is present, the leading slashes are stripped to leave
		            // "C:/conf/x.conf".
		            propertyFile = (new URL(propertyFile)).getPath();

		            if ( propertyFile.indexOf(":") != -1 )
		            {
		                while ( propertyFile.startsWith("/") || propertyFile.length() == 0 )
		                {
		                	propertyFile = propertyFile.substring(1);
		                }
		            }
		        }

		        //convert URL-encoded file path to a regular file path
		        propertyFile = URLDecoder.decode(propertyFile, "UTF-8");
		        loadPropertiesFile(propertyFile);
		    }
		} catch (Exception e) {
			// Every failure, including a bad URL or a key that won't decrypt, is only logged.
			// initialize never throws, and the key fields can stay unset.
			if(log.isLoggable(Level.WARNING)) {
				MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptConfigInitError");
				log.log(Level.WARNING, message.translate() );
			}
		}
	}



	private void storeDefaultPropertiesFile(String propertiesFile, Properties props) throws IOException {


		if (log.isLoggable(Level.FINE)) {
			log.log(Level.FINE, "Writing output file to: " + propertiesFile);
		}
		File f = new  File(propertiesFile);

		// A missing file is created holding only this group. For an existing file, the group is
		// appended after the current lines and the whole file is rewritten.
		if (!f.exists()) {
			propertiesList.add(props);
			List<String> propertyList = convertPropertiesListToList();
			writeClientConf(propertyList, propertiesFile);
		}
		else if (f.exists() && !f.canRead() || !f.canWrite())  // file is not readable or not writable
		{
			if(log.isLoggable(Level.WARNING)) {
				MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptKeyConfigWriteFailed", propertiesFile );
				log.log(Level.WARNING, message.translate() );
			}
		} else { // we are ok to write to the file
            List<String> propertyList = readClientConf(propertiesFile);
            if (propertyList != null && props != null && props.size() > 0)    //OK, it exists, file is readable and writable, so lets write the key data
            {
                // A blank line separates the existing content from the appended group.
                propertyList.add("");
                propertyList.add(KEY_HEADER);
                Set<Map.Entry<Object,Object>> entrySet = props.entrySet();
                Iterator<Map.Entry<Object,Object>> it = entrySet.iterator();
                while (it.hasNext()) {
                    Map.Entry<Object,Object> entry = it.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    propertyList.add( key + "=" + value);
                }
            }

		    writeClientConf(propertyList, propertiesFile);
		}
	}




	/**
	 * Sets up the environment based on the the properties file passed in.
	 *
	 * @param	propertiesFile	the properties file containing encoded password and pwcrypt key variables
	 *
	 */
	private void loadPropertiesFile(String propertiesFile) throws IOException, GeneralSecurityException

	{
		if (log.isLoggable(Level.FINE)) {
			log.log(Level.FINE, "Loading properties file: " + propertiesFile);
		}

		// A null or empty path loads nothing and creates no file.
		if(TextUtils.isEmpty(propertiesFile))
		{
			return;
		}

		File f = new File(propertiesFile);
		boolean passwordChange = false;
		if (f.exists()) {
			// The list is cleared before a reload so groups are not duplicated. secretKeyMap is
			// not cleared, so aliases from earlier loads remain usable.
			propertiesList.clear();
			List<String> propertyList = readClientConf(propertiesFile);
			if (propertyList != null && !propertyList.isEmpty()) {
				/**
				 * Load all properties file groups
				 */
				Properties tempProps = null;
				// Lines before the first KEY_HEADER are ignored. Lines without '=' are skipped. A
				// line is split at its first '=', so "a=b=c" gives name "a" and value "b=c".
				for (int i = 0; i < propertyList.size(); i ++) {
					String line = propertyList.get(i).trim();
					if(line != null && line.length()!=0){
						// A header closes the previous group. That group is processed, which makes
						// its key current, before the next group starts.
						if (line.startsWith(KEY_HEADER)) {
							if (tempProps != null) {
								boolean changed = processProperties(tempProps);
								if (changed) {
									passwordChange = true;
								}
								propertiesList.add(tempProps);
							}
							tempProps = new Properties();
						}
						else if (tempProps != null){
							if (line.contains("=")) {
								int equalsIndex = line.indexOf("=");
								String name = line.substring(0,equalsIndex).trim();
								String value = line.substring(equalsIndex+1).trim();

							    tempProps.setProperty(name, value);
							}
						}
					}
				}
				if (tempProps != null) {
				    boolean changed = processProperties(tempProps);
				    if (changed) {
				    	passwordChange = true;
				    }
				    propertiesList.add(tempProps);
				}
				// The file is rewritten only when some group switched to a new password, so the
				// re-encrypted key persists.
				if (passwordChange) {
					List<String> in_propertyList = convertPropertiesListToList();
					writeClientConf(in_propertyList, propertiesFile);
				}
			}
		} else {

			try {
				// When no file exists, a fresh key and password are generated, written to this
				// path, and made current; if the write fails the key is dropped again.
				createPropertiesFileWithDefaults(propertiesFile, true);
			} catch (Exception e) {
				log.warning("Exception creating properties file '" + propertiesFile + "': "+e);
				secretKeyMap.remove(keyAlias);
				secretKey = null;
				ivParamSpec = null;
				propertiesList.clear();
			}
		}
	}


	private List<String> appendPropertiesToList(Properties props,  List<String> lineList) {
        if (props != null && !props.isEmpty())
        {
        	// Each group is written as the header, then name=value lines, then a blank line. That
        	// is the layout loadPropertiesFile parses back.
        	lineList.add(KEY_HEADER);
            Set<Map.Entry<Object,Object>> entrySet = props.entrySet();
            Iterator<Map.Entry<Object,Object>> it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry<Object,Object> entry = it.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                lineList.add( key + "=" + value);
            }
            lineList.add("");
            return lineList;
        }
        return lineList;
	}


	private List<String> convertPropertiesListToList() {
	    // The size passed here is only an initial capacity; each group adds several lines.
	    List<String> lineList = new ArrayList<String>(propertiesList.size());
		for (Properties props : propertiesList) {
			lineList = appendPropertiesToList(props, lineList);
		}
		return lineList;
	}


	/**
	 * Decrypts one group's master key, makes it the current key, and registers it under its alias.
	 * It returns true only when a "current::new" password caused the group to be re-encrypted, so
	 * the caller must write the file back.
	 */
	private boolean processProperties(Properties configProperties) throws GeneralSecurityException {
		// Object initialization
		boolean password_from_locator = false;
        String password = null;

		/**
		 * Check for password locator
		 */
		String passwordLocator = configProperties.getProperty(KEY_ENCRYPTION_PASSWORD_LOCATOR_JAVA_PROPERTY);
		if(passwordLocator != null) {
			IPasswordLocator passwordLocatorImpl = null;
			try {
				Class<?> passwordLocatorClass = Class.forName(passwordLocator);
				passwordLocatorImpl = (IPasswordLocator) passwordLocatorClass.newInstance();
				// A password from the locator is used as raw bytes. A password read from the file
				// (below) is base64 and gets decoded.
				password = passwordLocatorImpl.getPassword(KEY_ENCRYPTION_PASSWORD_PROPERTY, CONFIG_FILE);
				if (password != null) {
					int changeIndex = password.indexOf(PASSWORD_CHANGE_DELIMETER);
					// "old::new" switches the key to "new". For example, "abc::xyz" gives
					// keyPassword "abc" and newPassword "xyz". Only index > 0 counts, so a string
					// starting with "::" is taken whole as the password.
					if (changeIndex > 0) {
						String existing_password = password.substring(0, changeIndex);
						keyPassword = existing_password.getBytes();
						newPassword = password.substring(changeIndex + PASSWORD_CHANGE_DELIMETER.length());
					}
					else {
						keyPassword = password.getBytes();
					}
					password_from_locator = true;
				}
			} catch(Exception e) {
				if(log.isLoggable(Level.WARNING)) {
					MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptPasswordLocatorFailed", passwordLocator );
					log.log(Level.WARNING, message.translate(), e);
				}
			}
		}


		/**
		 * If we set the password from the locator, don't bother reading it from the key property file
		 */
		if (password == null) {
			password = configProperties.getProperty(KEY_ENCRYPTION_PASSWORD_PROPERTY);

			if (password != null && !password.equals("")) {
				int changeIndex = password.indexOf(PASSWORD_CHANGE_DELIMETER);
				if (changeIndex > 0) {
					String encoded_password = password.substring(0, changeIndex);
					keyPassword = decode(encoded_password);
					newPassword = password.substring(changeIndex + PASSWORD_CHANGE_DELIMETER.length());
				}
				else {
					String encoded_password = password;
					keyPassword = decode(encoded_password);
				}
			}
		}

		String temp = configProperties.getProperty(KEY_ENCRYPTION_ALIAS_PROPERTY);

		if(temp != null && !temp.equals("")) {
			keyAlias = temp;
		}

		String encrypted_key = configProperties.getProperty(KEY_ENCRYPTED_PROPERTY);
		byte[] decrypted_key = decryptMasterKey(keyPassword, encrypted_key);
		// Only the first 16 bytes (128/8) of the decrypted key are used as the AES key.
		secretKey = new SecretKeySpec(decrypted_key, 0, (SYMMETRIC_KEY_LENGTH/8), CIPHER_ALGORITHM);
		// The IV is derived from the key itself, so decryption with the same key rebuilds the same
		// IV without storing it.
		ivParamSpec = getIV(secretKey);
		if (keyAlias != null && secretKey != null) {
			secretKeyMap.put(keyAlias,secretKey);
		}
		if (newPassword == null) {
			// no changes made, no need to persist
			return false;
		}
		else {
			// update the properties with the new password
			keyPassword = newPassword.getBytes();
			String encoded_password = encode(keyPassword);
			// A password supplied by the locator is never written into the file; only the
			// re-encrypted key is.
			if (!password_from_locator) {
			    configProperties.setProperty(KEY_ENCRYPTION_PASSWORD_PROPERTY, encoded_password);
			}
			configProperties.setProperty(KEY_ENCRYPTED_PROPERTY, encryptMasterKey(keyPassword, decrypted_key));
			// Cleared so the change is applied once and not carried into the next group.
			newPassword = null;
			// return true if changes made, so the caller can write them back to the file
			return true;
		}


	}


	/**
	 * Read the client config file as a list of strings,
	 * one per line.
	 *
	 * @param propertiesFile the path to the client config file
	 * @return a <code>List</code> of <code>String</code>
	 * @throws IOException when the file cannot be read
	 */
    private static List<String> readClientConf(String propertiesFile) throws IOException {
        BufferedReader br = null;
        try {
            List<String> lines = new ArrayList<String>();
            File inputFile = new File(propertiesFile);
                // create the channel
                FileReader fr = new FileReader(inputFile);
                br = new BufferedReader(fr);
                String line = null;

                // read the contents
                while ((line = br.readLine()) != null)
                    lines.add(line);
                // An I/O failure is logged and then rethrown to the caller.
                return lines;
        } catch (IOException ioe) {
            if(log.isLoggable(Level.WARNING)) {
                MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptKeyConfigReadFailed", propertiesFile );
                log.log(Level.WARNING, message.translate(), ioe);
            }
            throw ioe;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    log.warning("Error closing buffered reader: "+ioe);
                }
            }
        }

    }




    /**
     * Write the passed in List of strings to the client
     * config file.
     *
     * @param lines the config file lines to write
     *
     * @throws IOException when the client config file cannot be re-written
     */
    static private void writeClientConf(List<String> lines, String propertiesFile) throws IOException {
        BufferedWriter bw = null;
        File outputFile = null;
        FileWriter fw = null;

        log.fine("Starting file write.");

        try {
            outputFile = new File(propertiesFile);
            // FileWriter truncates the file, so callers must pass every line that should remain.
            fw = new FileWriter(outputFile);
            bw = new BufferedWriter(fw);
            for (String line : lines) {
                bw.write(line, 0, line.length());
                bw.newLine();
            }
        } finally {
            log.fine("Completed file write.");
            if(bw != null) {
                // Closing the BufferedWriter flushes the buffered lines to the file.
                try { bw.close(); } catch(IOException ioe) { log.fine("Error closing buffered writer: "+ioe); }
            }
            if(fw != null) {
                try { fw.close(); } catch(IOException ioe) { log.fine("Error closing file writer: "+ioe); }
            }
        }
    }



    private Properties createPropertiesFileWithDefaults(String propertiesFile, boolean updateSecretKey)  throws GeneralSecurityException, IOException
    {
        Properties props = new Properties();
        log.fine("Starting to create key properties.");
        // The key-file password is 24 random bytes, stored base64-encoded (32 characters).
        byte[] password_bytes = java.security.SecureRandom.getSeed(24);
        String encoded_password = encode(password_bytes);
        props.setProperty(KEY_ENCRYPTION_PASSWORD_PROPERTY, encoded_password);
        try {
            // The alias tags every EncryptedInfo produced with this key. A timestamp is the
            // fallback when no UUID can be made.
            keyAlias = com.brinonix.services.common.util.UUIDGenerator.getInstance().generateHexString();
        } catch (Exception e) {
            // UUID creation failed, use timestamp instead
            keyAlias = Long.toString(System.currentTimeMillis());
        }
        log.fine("Creating the master key.");
        byte[] masterKeyBytes = createMasterKey();
        // createKeyFile passes false so writing a key to another file does not replace this
        // instance's current key.
        if (updateSecretKey) {
            secretKey = new SecretKeySpec(masterKeyBytes, 0, (SYMMETRIC_KEY_LENGTH/8), CIPHER_ALGORITHM);
            secretKeyMap.put(keyAlias,secretKey);
            ivParamSpec = getIV(secretKey);
        }
        log.fine("Setting properties.");
        props.setProperty(KEY_ENCRYPTED_PROPERTY, encryptMasterKey(password_bytes, masterKeyBytes));
        props.setProperty(KEY_ENCRYPTION_ALIAS_PROPERTY, keyAlias);
        // The host and date are stored as properties whose names start with '#'. They are written
        // back as "# Origination host=..." and parsed again on load because the line contains '='.
        props.setProperty(KEY_CREATION_HOST, InetAddress.getLocalHost().getCanonicalHostName());
        props.setProperty(KEY_CREATION_DATE, new Date(System.currentTimeMillis()).toString());
        if (propertiesFile != null)
        {
            if (log.isLoggable(Level.FINE)) {
                log.fine("Creating properties file: " + propertiesFile);
            }
            storeDefaultPropertiesFile(propertiesFile, props);
        }
        return props;
    }




	/**
	 * Returns the name of this implementation.
	 *
	 * @return	the name of the implementation
	 */
	public String getName()
	{
		return IMPLEMENTATION_NAME;
	}



	/**
	 * Encrypts the passed-in bytes with the current secret key, prefixed with a random salt.
	 *
	 * @param	decrypted_bytes	the data to encrypt
	 * @return 	an <code>EncryptedInfo</code> consisting of the encrypted data bytes and the
	 * 			alias of the key used for those bytes
	 */
	public EncryptedInfo encrypt(byte [] decrypted_bytes) throws PasswordEncryptException {
	    EncryptedInfo info;
	    // The whole salt, init and doFinal sequence runs under the lock because cipher, secretKey,
	    // ivParamSpec and keyAlias are shared and can change in generateKey.
	    synchronized(updateKeyLock) {
	        try {
	            // A fresh 10-byte salt is prepended, so the output grows to (n + 10) rounded up to
	            // a multiple of 16. For example, an 8-byte password gives 18 bytes, which becomes
	            // 32 bytes of ciphertext.
	            byte[] salt = new byte[SALT_LENGTH];
	            random.nextBytes(salt);
	            byte[] holder = new byte [decrypted_bytes.length + salt.length];
	            System.arraycopy(salt, 0, holder, 0, salt.length);
	            System.arraycopy(decrypted_bytes, 0, holder, salt.length, decrypted_bytes.length);
	            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParamSpec, random);
	            byte[] encrypted_bytes = cipher.doFinal(holder);
	            info = new EncryptedInfo(encrypted_bytes, keyAlias);
	        } catch (Exception e) {
	            log.log(Level.WARNING, "Error encrypting password", e);
	            throw new PasswordEncryptException();
	        }
	    }
		return info;
	}



	/**
	 * Decrypts the passed-in data with the AES key matching its key alias and
	 * strips the salt.
	 *
	 * @param	info	the encrypted data info
	 * @return 	an byte[] containing the unencrypted password
	 */
	 public byte[] decrypt(EncryptedInfo info) throws PasswordDecryptException {
	     String encryptionAlias = null;
	     try {
	         encryptionAlias = info.getKeyInfo();
	         byte[] decrypted_bytes = null;
	         // Data tagged with another alias is decrypted with that alias's key from
	         // secretKeyMap. An alias that was never loaded raises PasswordDecryptException.
	         if (!keyAlias.equals(encryptionAlias)) {
	             SecretKey tempSecretKey = secretKeyMap.get(encryptionAlias);
	             if (tempSecretKey != null) {
	                 IvParameterSpec tempIVParamSpec = getIV(tempSecretKey);
	                 synchronized(updateKeyLock) {
	                     cipher.init(Cipher.DECRYPT_MODE, tempSecretKey, tempIVParamSpec, random);
	                     decrypted_bytes = cipher.doFinal(info.getEncryptedBytes());
	                 }
	                 // The first SALT_LENGTH bytes are the salt added by encrypt. A plaintext
	                 // shorter than 10 bytes makes the array size negative; that is caught below
	                 // and reported as PasswordDecryptException.
	                 byte[] password_bytes = new byte[ decrypted_bytes.length - SALT_LENGTH ];
	                 System.arraycopy(decrypted_bytes, SALT_LENGTH, password_bytes, 0, decrypted_bytes.length - SALT_LENGTH);
	                 return removePadding(password_bytes);
	             }
	             throw new PasswordDecryptException("Could not find alias \"" + encryptionAlias + "\" in password encryption config file.");
	         }
	         synchronized(updateKeyLock) {
	             cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParamSpec, random);
	             decrypted_bytes = cipher.doFinal(info.getEncryptedBytes());
	             byte[] password_bytes = new byte[ decrypted_bytes.length - SALT_LENGTH ];
	             System.arraycopy(decrypted_bytes, SALT_LENGTH, password_bytes, 0, decrypted_bytes.length - SALT_LENGTH);
	             return removePadding(password_bytes);
	         }
	     } catch (Exception e) {
	         log.log(Level.WARNING, "Error decrypting password", e);
	         throw new PasswordDecryptException();
	     }
	}

    /**
     * Some encryption implementations require character padding to make the password a multiple of
     * the block size. We handle padding removal as follows:
     *
     * The padding character consists of the number of bytes to remove from the end of the message.
     * If the last byte is at most 16 and not larger than the message, that many bytes are removed.
     *
     * @param password the possibly padded password bytes
     * @return the password bytes without padding
     */
     private byte[] removePadding(byte[] password) {
         byte[] newPassword;
         if(password == null || password.length == 0)
        	 return password;
         // A negative byte turns into a large char value, so it is never treated as padding. For
         // example, 20 bytes ending in 0x04 return the first 16 bytes, and a last byte of 0
         // returns a same-length copy.
         char lastChar = (char) password[password.length - 1];
         if(lastChar > 16 || lastChar > password.length) {
        	 //Not what we expect in a padding situation, return original string
        	 return password;
         } else {
        	 //Create a new, smaller, password for return;
        	 newPassword = new byte[password.length - lastChar];
        	 System.arraycopy(password, 0, newPassword, 0, newPassword.length );
        	 return newPassword;
         }
     }


    /**
     * This method takes the secret key and pulls the first 16 bytes to
     * create the IV specification. This is used in both encrypting and
     * decrypting the passwords.
     *
     * @param secretKey the secret key
     * @return an IvPrameterSpec which must be used when perform the AES CBC mode encryption
     */
    private IvParameterSpec getIV(SecretKey secretKey)
    {
        byte[] key = secretKey.getEncoded();
        byte[] iv16 = new byte[16];
        // The key must have at least 16 bytes; exactly its first 16 bytes become the IV.
        System.arraycopy(key, 0, iv16, 0, 16);
        return new IvParameterSpec(iv16);
    }

	/**
	 * Initializes the implementation with extra data.
	 *
	 * @param initialization_data
	 */

	public void initialize(HashMap<String, Object> initialization_data)
	{
		// This is a noop for this implementation as we dont need any extra initialization data
	}


	public void createKeyFile(String file_location) throws GeneralSecurityException, IOException {
		log.fine("Starting create key file.");
		// null means nothing is written inside createPropertiesFileWithDefaults; the group is
		// written here as a single-group file.
		Properties props = createPropertiesFileWithDefaults(null, false);
		List<String> lineList = new ArrayList<String>();
		lineList = appendPropertiesToList(props, lineList);
		writeClientConf(lineList, file_location);
		log.fine("Completed create key file.");
	}

	/*
	 * Generate a new key, make it the current key and append it to the key file
	 */
	public void generateKey() throws GeneralSecurityException, IOException {
		synchronized(updateKeyLock) {

			// If key properties aren't loaded yet, load or create them first
			if (propertiesList == null || propertiesList.isEmpty()) {
				// With empty properties, initialize falls back to the system property or the
				// default location, loading or creating the key file.
				initialize(new Properties(),null);
			}

			File keyFile = new  File(propertyFile);
	         if (!keyFile.canWrite()) {
	             String msg = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptKeyConfigWriteFailed", propertyFile ).translate();
	             log.warning(msg);
	             throw new IllegalArgumentException(msg);
	         }
			// The new group becomes current here. processProperties then decrypts it again,
			// setting keyPassword and the map entry, before it is appended and the whole file
			// rewritten.
			Properties props = createPropertiesFileWithDefaults(null, true);
			processProperties(props);
			propertiesList.add(props);
			writeClientConf(convertPropertiesListToList(), propertyFile);
		}
	}



	/*
	 * Write the password encryption config properties out
	 * as a properties file
	 */
	public void exportKeyFile(String file_location) throws GeneralSecurityException, IOException {
		if (propertiesList == null || propertiesList.isEmpty()) {
			createKeyFile(file_location);
		} else {
			// Only the last group, the current key, is exported. Keys for older aliases are not
			// included.
			Properties lastProps = propertiesList.get(propertiesList.size()-1);
			List<String> lineList = new ArrayList<String>();
			lineList = appendPropertiesToList(lastProps, lineList);
			writeClientConf(lineList, file_location);
		}
	}


    /**
     * Helper method - base64-encodes the given bytes to prepare them for storage.
     *
     * @param plaintext_password	the bytes to encode
     */
    private String encode(byte[] plaintext_password)
    {
        String encoded = null;
        try {
            encoded = com.brinonix.services.common.util.Base64.encode(plaintext_password);
        } catch (Exception e) {
            log.warning("Base64 Encode failed: "+e);
        }
        // Returns null when encoding fails instead of throwing.
        return encoded;
    }


    /**
     * Base64-decodes a value as stored in the properties file.
     *
     * @param encoded_password	the encoded value that was read from the properties file
     * @return 	the decoded bytes
     */
    private byte[] decode(String encoded_password)
    {

    	byte[] decoded = null;
        try {
            decoded = com.brinonix.services.common.util.Base64.decode(encoded_password);
        } catch (Exception e) {
            log.warning("Base64 Decode failed: "+e);
        }
        // Returns null when decoding fails. The later cipher step then fails and reports the
        // error.
        return decoded;

    }




    /**
	 * We use JCE to generate the symmetric key used for data encryption
	 * and decryption. In the encryption properties file, the master key is stored in encrypted
	 * form.
	 *
	 * @return the bytes unencrypted symmetric key
	 */
	private byte[] createMasterKey() throws NoSuchAlgorithmException {
	    // At most 5 keys are tried. If all 5 contain a zero byte, the last one is returned anyway.
	    int retries = 5;
		byte[] encoded = null;
		KeyGenerator kg = KeyGenerator.getInstance(CIPHER_ALGORITHM);
		kg.init(SYMMETRIC_KEY_LENGTH,random );
		retryloop:
		while(--retries >= 0) {
			SecretKey secretKey = kg.generateKey();
			encoded = secretKey.getEncoded();
			// the key is also used as the IV; don't want any bytes to be 00
			for (byte element : encoded) {
				if (element == 0) {
					log.fine("KEY has value of 0x00, creating another key.");
					continue retryloop;   // if we find a bad key, lets get another one 
				}
			}
			break;  // we found a good key, get out
		}
		return encoded;
	}

    /**
     * The master key is stored on the file system encrypted with a key derived from
     * the encryption password.
     *
     * A Message Digest algorithm is used to create a key from the password. This key is used
     * to encrypt the salted master key and the base64 encoding of the result is returned.
     *
     *
     * @param password	the password bytes
     * @param master_key	the unencrypted byte array of the master key
     * @return a base64-encoded version of the encrypted masterkey
     */
    private String encryptMasterKey(byte[] password, byte[] master_key) throws GeneralSecurityException
    {
        log.fine("Starting encrypt master key.");
        // Hash the password to create the seed needed for our symmetric encryption key
        MessageDigest md = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);
        // The SHA-1 digest is 20 bytes. Its first 16 bytes are the AES key, and the same 16 bytes
        // are the IV.
        byte[] digest = md.digest(password);

        //seed the symmetric encryption
        SecretKeySpec sKey = new SecretKeySpec(digest, 0, (SYMMETRIC_KEY_LENGTH/8), CIPHER_ALGORITHM);

        //encrypt the master key
        Cipher ci = Cipher.getInstance(CIPHER_ALGORITHM + "/" + CIPHER_MODE + "/" + CIPHER_PADDING);
        // we get 16 bytes = 128 bits

        IvParameterSpec ivs16 = new IvParameterSpec(sKey.getEncoded());
        ci.init(Cipher.ENCRYPT_MODE, sKey, ivs16, random);
        byte[] salt = new byte[SALT_LENGTH];
        random.nextBytes(salt);
        // A 10-byte salt plus the 16-byte key gives 26 bytes. Padding brings this to 32 bytes of
        // ciphertext, which is 44 base64 characters.
        byte[] holder = new byte [master_key.length + salt.length];
        System.arraycopy(salt, 0, holder, 0, salt.length);
        System.arraycopy(master_key, 0, holder, salt.length, master_key.length);
        byte[] mesg = ci.doFinal(holder);
        log.fine("Completed encrypt master key.");
        return encode(mesg);
    }





    /**
     * The master key is stored encrypted in the key properties file and must be
     * decrypted before use.
     *
     * In order to do this, we must first use a Message Digest algorithm to create a new key
     * from the password.  We use this key to decrypt the master key read from the file.
     *
     * @param password	the password bytes to decrypt the master key
     * @param encrypted_master_key	the base64 encoded master key straight from the file.
     * @return	the raw byte array of the master key
     */
    private byte[] decryptMasterKey(byte[] password, String encrypted_master_key) throws GeneralSecurityException
    {
        //first the message digest
        byte[]  master_key = decode(encrypted_master_key);
        MessageDigest md = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);
        byte[] digest = md.digest(password);

        SecretKeySpec sKey = new SecretKeySpec(digest, 0, (SYMMETRIC_KEY_LENGTH/8), CIPHER_ALGORITHM);

        //decrypt the key
        Cipher ci = Cipher.getInstance(CIPHER_ALGORITHM + "/" + CIPHER_MODE + "/" + CIPHER_PADDING);
        IvParameterSpec ivs16 = new IvParameterSpec(sKey.getEncoded());
        ci.init(Cipher.DECRYPT_MODE, sKey, ivs16, random);
        byte[] mesg = ci.doFinal(master_key);
        // Removes the 10-byte salt that encryptMasterKey prepended. A wrong password normally
        // fails in doFinal with a padding error before this point.
        byte[] password_bytes = new byte[ mesg.length - SALT_LENGTH ];
        System.arraycopy(mesg, SALT_LENGTH, password_bytes, 0, mesg.length - SALT_LENGTH);
        if (log.isLoggable(Level.FINE)) {
            log.fine("Decrypted master key length: "+password_bytes.length);
        }
        return password_bytes;

    }


}
