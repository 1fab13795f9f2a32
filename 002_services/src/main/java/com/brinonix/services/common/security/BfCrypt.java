/*
 * Keeps AES master keys in a line-based key file and uses the newest one to encrypt and decrypt
 * password bytes. initialize resolves the file path and hands it to loadPropertiesFile. That
 * method either parses header-separated key blocks or creates the file with a fresh key. Each
 * block goes through processProperties, which unlocks the block's master key with a password,
 * registers the key by alias in secretKeyMap and re-encrypts it when an "old::new" password change
 * is present. encrypt, decrypt and generateKey share one Cipher and the current key, alias and IV
 * fields under the static updateKeyLock. decrypt looks up older aliases in secretKeyMap.
 */
package com.brinonix.services.common.security;

import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.util.Base64;
import com.brinonix.services.common.util.UUIDGenerator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.URL;
import java.security.MessageDigest;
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
 * keyAlias, secretKey and ivParamSpec hold the key most recently processed or created.
 * secretKeyMap keeps every key registered since construction, by alias. propertiesList mirrors the
 * key blocks in file order, so writes can rebuild the file from it.
 */
public class BfCrypt implements IPasswordEncryption
{
	/**
	 * Uses AES with a 128bit key (specifically AES/CBC/PKCS5Padding) in this
	 * implementation.  See the CIPHER_ALGORITHM, CIPHER_MODE, and CIPHER_PADDING constants for specifics.
	 * 
	 * A random, symmetric, 128bit master key is generated and used to encrypt passwords.  The master
	 * key is encrypted with a password.  The password is either stored Base64 encoded in the properties
	 * file or supplied by a configured password locator.
	 * 
	 * In this implementation, a 10 byte salt is added to both the master key and the passwords to be
	 * encrypted.
	 * 
	 * Master keys are stored in the properties file with their aliases.  The alias is returned on encryption
	 * and is supplied during decryption, so that passwords encrypted with an older master key can still be
	 * decrypted after a new key has been generated.
	 * 
	 */
	public BfCrypt() throws Exception
	{
		
	}

	/**
	 * The path is taken first from the PROPERTY_FILE_PROPERTY entry in props, then from the same
	 * system property, then from the system property as set by PasswordClientConfUtil from conf.
	 * Any exception is logged as a warning and not rethrown, so the caller cannot tell that no key
	 * was loaded.
	 */
	public void initialize(Properties props, URL conf) throws Exception
	{
		try
		{
			propertyFile = (String)props.getProperty(PROPERTY_FILE_PROPERTY);
			
			if( propertyFile == null || propertyFile.equals("") )
			{
				propertyFile = System.getProperty(PROPERTY_FILE_PROPERTY);
			}
			
			if( propertyFile == null || propertyFile.equals("") )
			{
				// The default location is read back from the system property right after this
				// call, so the call must set that property for a path to be found.
				PasswordClientConfUtil.setDefaultPasswordEncryptionConfigLocation(conf);
				propertyFile = System.getProperty(PROPERTY_FILE_PROPERTY);
			}
			
			
			if( propertyFile != null )
			{
				
				// A file: URL becomes a filesystem path. For example, "file:/C:/keys/pw.conf"
				// gives the path "/C:/keys/pw.conf", and because it contains ':' the leading
				// slashes are stripped to "C:/keys/pw.conf".
				if( propertyFile.startsWith("file:") )
				{
					propertyFile = (new URL(propertyFile)).getPath();
					
					// On a Windows box
					if( propertyFile.indexOf(":") != -1 )
					{
						while( propertyFile.startsWith("/") || propertyFile.length() == 0 )
						{
							propertyFile = propertyFile.substring(1);
						}
					}
				}
				
				loadPropertiesFile(propertyFile);
			}
		}
		catch (Exception e)
		{
			if( log.isLoggable(Level.FINE) )
			{
				log.log(Level.FINE, "Error initializing BfCrypt.", e);
			}

			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptConfigInitError");
			
			if( log.isLoggable(Level.WARNING) )
			{
				log.log(Level.WARNING, message.translate());
			}
		}
	}
	
	/**
	 * There are three outcomes. If the file is missing, props joins propertiesList and the whole
	 * list is written. If it exists and is readable and writable, its lines are kept as they are
	 * and props is appended after a blank line and KEY_HEADER, without touching propertiesList.
	 * Otherwise only a warning is logged.
	 */
	private void storeDefaultPropertiesFile(String propertiesFile, Properties props) throws Exception
	{
		try
		{
			if (log.isLoggable(Level.FINE))
				log.log(Level.FINE, "Writing output file to: " + propertiesFile);
			
		    File f = new File(propertiesFile);
		    
		    if( !f.exists() )
		    {
		    	propertiesList.add(props);
		    	writeClientConf(convertPropertiesListToList(),propertiesFile);	    		
		    }
		    else if( f.exists() && f.canRead() && f.canWrite() )
			{
		    	List<String> propertyList = readClientConf(propertiesFile);
		    	
		    	if( propertyList != null && props != null && props.size() > 0 )
		    	{
		    		propertyList.add("");
		    		propertyList.add(KEY_HEADER);
		    		
		    		Set<Map.Entry<Object, Object>> entrySet = props.entrySet();
		    		
		    		Iterator<Map.Entry<Object, Object>> it = entrySet.iterator();
		    		while( it.hasNext() )
		    		{
		    			@SuppressWarnings("rawtypes") Map.Entry entry = (Map.Entry)it.next();
		    			
		    			String key = (String)entry.getKey();
		    			String value = (String)entry.getValue();
		    			propertyList.add(key + "=" + value);
		    		}
		    	}
		    	
		    	writeClientConf(propertyList,propertiesFile);
			}
			else
			{
				MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptKeyConfigWriteFailed", propertiesFile);
				
				if( log.isLoggable(Level.WARNING) )
				{
					log.log(Level.WARNING, message.translate());
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Parses the key file into propertiesList, or creates the file when it does not exist. Lines
	 * are trimmed and blank ones skipped. Each KEY_HEADER line closes the open block, processing
	 * it and adding it to propertiesList, and then opens a new one. Lines before the first header
	 * are ignored. Blocks are processed in file order, so the last block with an alias becomes the
	 * current key.
	 */
	private void loadPropertiesFile(String propertiesFile) throws Exception
	{
		if( log.isLoggable(Level.FINE) )
		{
			log.log(Level.FINE, "Loading properties file: " + propertiesFile);
		}
		
		if( propertiesFile == null || propertiesFile.length() == 0 ) return;
		
		File f = new File(propertiesFile);
		boolean passwordChange = false;
		
		if( f.exists() )
		{
			try
			{
				// The list is cleared so a reload replaces the blocks rather than duplicating
				// them; secretKeyMap is not cleared, so aliases from earlier loads stay
				// decryptable.
				propertiesList.clear();
				
				List<String> propertyList = readClientConf(propertiesFile);
				
				if( propertyList != null && propertyList.size() > 0 )
				{
					Properties tempProps = null;
					
					for( int i = 0; i < propertyList.size(); i++ )
					{
						String line = propertyList.get(i).trim();
						
						if( line == null || line.length() == 0 ) continue;
						if( line.startsWith(KEY_HEADER) )
						{
							if( tempProps != null )
							{
								boolean changed = processProperties(tempProps);
								if( changed ) passwordChange = true;
								
								propertiesList.add(tempProps);
							}
							
							tempProps = new Properties();
						}
						else if( tempProps != null && line.contains("=") )
						{
							// The split is at the first '=', so values such as Base64 text ending
							// in '=' stay whole. Lines like "# Origination host=..." are also
							// stored under their '#' names.
							int equalsIndex = line.indexOf("=");
							String name = line.substring(0,equalsIndex).trim();
							String value = line.substring(equalsIndex+1).trim();
							
							tempProps.setProperty(name, value);
						}
					}
					
					if( tempProps != null )
					{
						boolean changed = processProperties(tempProps);
						if( changed ) passwordChange = true;
						
						propertiesList.add(tempProps);
					}
					
					// If any block's password changed, the file is rewritten from propertiesList
					// alone. Comment lines outside blocks are dropped, and each block's properties
					// come out in Properties iteration order.
					if( passwordChange )
					{
						writeClientConf(convertPropertiesListToList(), propertiesFile);
					}
				}
			}
			catch (Exception ex)
			{
				Exception e = ex;
				throw e;
			}

		}
		else
		{
			try
			{
				// If creation fails, the new key is removed from secretKeyMap and the current key,
				// IV and block list are emptied, so encrypt fails rather than using a key that was
				// never saved.
				createPropertiesFileWithDefaults(propertiesFile);
			}
			catch (Exception e)
			{
				log.log(Level.SEVERE, "Exception creating properties file '" + propertiesFile + "'", e);
				secretKeyMap.remove(keyAlias);
				secretKey = null;
				ivParamSpec = null;
				propertiesList.clear();
			}
		}
	}

	/**
	 * Adds KEY_HEADER, one name=value line per entry and a blank line. A null or empty props adds
	 * nothing. The same list is returned so calls can be chained over several blocks.
	 */
	private List<String> appendPropertiesToList(Properties props, List<String> lineList) throws Exception
	{
		if( props != null && props.size() > 0 )
		{
			lineList.add(KEY_HEADER);
			
    		Set<Map.Entry<Object, Object>> entrySet = props.entrySet();
    		
    		Iterator<Map.Entry<Object, Object>> it = entrySet.iterator();
    		while( it.hasNext() )
    		{
    			@SuppressWarnings("rawtypes") Map.Entry entry = (Map.Entry)it.next();
    			
    			String key = (String)entry.getKey();
    			String value = (String)entry.getValue();
    			lineList.add(key + "=" + value);
    		}
    		
    		lineList.add("");
		}
		
		return lineList;
	}
	
	private List<String> convertPropertiesListToList() throws Exception
	{
		List<String> lineList = new ArrayList<String>();
		
		for( int i = 0; i < propertiesList.size(); i++ )
		{
			Properties props = propertiesList.get(i);
			appendPropertiesToList(props,lineList);			
		}
		
		return lineList;
	}
	
	/**
	 * Unlocks one block's master key and makes it current. The password comes from an
	 * IPasswordLocator class named in the block, created by its no-argument constructor, and is
	 * used as raw bytes. If that yields nothing, the block's Base64 bf_pwcrypt_key_password is
	 * decoded instead. Either form may be "old::new": "old" unlocks the key and "new" replaces it.
	 * Returns true only when such a change was applied.
	 */
	private boolean processProperties(Properties configProperties) throws Exception
	{
		try
		{
			boolean password_from_locator = false;
			
			String password = null;

			String passwordLocator = configProperties.getProperty(KEY_ENCRYPTION_PASSWORD_LOCATOR_JAVA_PROPERTY);
			if( passwordLocator != null )
			{
				IPasswordLocator passwordLocatorImpl = null;
				
				try
				{
					Class<?> passwordLocatorClass = Class.forName(passwordLocator);
					passwordLocatorImpl = (IPasswordLocator)passwordLocatorClass.newInstance();
					
					password = passwordLocatorImpl.getPassword(KEY_ENCRYPTION_PASSWORD_PROPERTY, CONFIG_FILE);
					
					if( password != null )
					{
						// changeIndex must be above zero, so a value starting with "::" counts as
						// having no change. For example, "abc::xyz" unlocks with "abc" and sets
						// "xyz" as the new password.
						int changeIndex = password.indexOf(PASSWORD_CHANGE_DELIMETER);
						
						if( changeIndex > 0 )
						{
							String existing_password = password.substring(0,changeIndex);
							keyPassword = existing_password.getBytes();
							newPassword = password.substring(changeIndex + PASSWORD_CHANGE_DELIMETER.length());
						}
						else
						{
							keyPassword = password.getBytes();
						}
						
						password_from_locator = true;
					}
				}
				catch (Exception e)
				{		
					MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptPasswordLocatorFailed", passwordLocator);
					
					if( log.isLoggable(Level.WARNING) )
					{
						log.log(Level.WARNING, message.translate(),e);
					}
				}
			}
			
			// keyPassword is an instance field, so a block with no password of its own reuses the
			// previous block's password.
			if( password == null )
			{
				password = (String)configProperties.getProperty("bf_pwcrypt_key_password");
				if( password != null && !password.equals("") )
				{
					int changeIndex = password.indexOf(PASSWORD_CHANGE_DELIMETER);
					
					if( changeIndex > 0 )
					{
						String encoded_password = password.substring(0,changeIndex);
						keyPassword = decode(encoded_password);
						
						newPassword = password.substring(changeIndex + PASSWORD_CHANGE_DELIMETER.length());
					}
					else
					{
						String encoded_password = password;
						keyPassword = decode(encoded_password);				
					}
				}
			}

			// A block without an alias leaves keyAlias at the previous value, and its key is then
			// registered under that alias.
			String temp = (String)configProperties.getProperty("bf_pwcrypt_key_alias");
			if( temp != null && !temp.equals("") )
			{
				keyAlias = temp;			
			}
			
			String encrypted_key = (String)configProperties.getProperty("bf_pwcrypt_key");
			byte[] decrypted_key = (byte[])decryptMasterKey(keyPassword,encrypted_key);
			// The decrypted master key must hold at least 16 bytes; only the first 16 form the
			// AES-128 key, and the IV is derived from it.
			secretKey = new SecretKeySpec(decrypted_key, 0, 16, CIPHER_ALGORITHM);
			ivParamSpec = getIV(secretKey);
			
			if( keyAlias != null && secretKey != null )
			{
				secretKeyMap.put(keyAlias, secretKey);
			}
			
			// When changing the password, the new plaintext password is Base64-encoded into the
			// block unless a locator supplied it. The master key is re-encrypted with fresh salt.
			// newPassword is cleared so the next block does not apply the change again.
			if( newPassword == null ) return false;
			
			keyPassword = newPassword.getBytes();
			String encoded_password = encode(keyPassword);
			
			if( !password_from_locator ) configProperties.setProperty("bf_pwcrypt_key_password",encoded_password);
			
			configProperties.setProperty("bf_pwcrypt_key",encryptMasterKey(keyPassword, decrypted_key));
			
			newPassword = null;
			
			return true;
		}
		catch (Exception e)
		{
			throw e;
		}
	}	
	
	/**
	 * Returns every line of the file unchanged. A read failure is logged with the file name and
	 * rethrown, and errors while closing the reader are ignored.
	 */
	private static List<String> readClientConf(String propertiesFile) throws Exception
	{
		BufferedReader br = null;
		try
		{
			List<String> lines = new ArrayList<String>();
			
			File inputFile = new File(propertiesFile);
			
	        FileReader fr = new FileReader(inputFile);
	        br = new BufferedReader(fr);
	
	        String line = null;
	        
	        while( (line = br.readLine()) != null )
	        {
	        	lines.add(line);
	        }
	        
	        return lines;

		}
		catch (Exception e)
		{
			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptKeyConfigReadFailed", propertiesFile);
			
			if( log.isLoggable(Level.WARNING) )
			{
				log.log(Level.WARNING, message.translate(),e);
			}
			
			throw e;
		}
		finally
		{
			try
			{
				if (br != null)
				{
					br.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Overwrites the file rather than appending, ending each entry with the platform line
	 * separator. Errors on close are ignored.
	 */
	private static void writeClientConf(List<String> lines, String propertiesFile) throws Exception
	{
		BufferedWriter bw = null;
		File outputFile = null;
		FileWriter fw = null;
		
		try
		{
			    outputFile = new File(propertiesFile);
			    fw = new FileWriter(outputFile);		    
				bw = new BufferedWriter(fw);
				
				for( int i = 0; i < lines.size(); i++ )
				{
					String line = lines.get(i);
					bw.write( line, 0, line.length() );
					bw.newLine();
				}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{  
			try
			{
				if (bw != null) 
					bw.close();		
				if (fw != null)
					fw.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	public String getName()
	{
		return IMPLEMENTATION_NAME;
	}

	/**
	 * The ciphertext is AES-CBC over 10 random salt bytes followed by the password, using the
	 * current key and key-derived IV, and it carries the current alias. For example, an 8-byte
	 * password makes 18 plaintext bytes, which pad to 32 ciphertext bytes. The lock keeps the
	 * shared cipher's init and doFinal together, and keeps key and alias consistent while
	 * generateKey runs.
	 */
	public EncryptedInfo encrypt(byte[] decryptedBytes) throws PasswordEncryptException
	{
	    EncryptedInfo info;
	    
	    synchronized(updateKeyLock)
	    {
    		try
    		{
    			// A 10 byte salt is added to each password before encryption.
    			// This makes it harder to create a dictionary of passwords
    			// to match up the encrypted passwords
    			byte[] salt = new byte[SALT_LENGTH];
        		        	
            	random.nextBytes(salt);
            	
            	byte[] holder = new byte[decryptedBytes.length + salt.length];
            	System.arraycopy(salt,0,holder,0,salt.length);
            	System.arraycopy(decryptedBytes,0,holder,salt.length,decryptedBytes.length);
            	
            	cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParamSpec, random);
            	byte[] encrypted_bytes = cipher.doFinal(holder);		        		
        		
        		info = new EncryptedInfo(encrypted_bytes, keyAlias);
    
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    			throw new PasswordEncryptException();
    		}
	    }
	    
		return info;
	}	
	
	/**
	 * A matching alias uses the current key and IV. Any other alias is looked up in secretKeyMap,
	 * and an unknown or null alias raises PasswordDecryptException naming it. After decryption the
	 * first SALT_LENGTH bytes are dropped and the rest go through removePadding.
	 */
	public byte[] decrypt(EncryptedInfo info) throws PasswordDecryptException
	{
		String encryptionAlias = null;
		
		try
		{
			encryptionAlias = info.getKeyInfo();
			
	    	// If the alias matches the current master key, the current
	    	// secret key and ivParamSpec are used; otherwise the key is
	    	// looked up by its alias.
			byte[] decrypted_bytes = null;
			
	        if( !keyAlias.equals(encryptionAlias) )
	        {
	    		SecretKey tempSecretKey = (SecretKey)secretKeyMap.get(encryptionAlias);
				if( tempSecretKey  != null )
				{
			        IvParameterSpec tempIVParamSpec = getIV(tempSecretKey);
		        	synchronized(updateKeyLock)
		        	{
		        		cipher.init(Cipher.DECRYPT_MODE, tempSecretKey, tempIVParamSpec, random);
		        		decrypted_bytes = cipher.doFinal(info.getEncryptedBytes());
		        	}
	
	    	        byte[] password_bytes = new byte[decrypted_bytes.length - SALT_LENGTH];
	    	        
	    	        System.arraycopy(decrypted_bytes, SALT_LENGTH, password_bytes, 0, decrypted_bytes.length - SALT_LENGTH);
	    	        
	    	        return removePadding(password_bytes);
				}
				else
				{
					throw new PasswordDecryptException("Could not find alias \"" + encryptionAlias + "\" in password encryption config file.");
				}
	        }
	        else
	        {
		        synchronized(updateKeyLock)
		        {
    	        	cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParamSpec, random);
    	        	decrypted_bytes = cipher.doFinal(info.getEncryptedBytes());
    
    	        	byte[] password_bytes = new byte[decrypted_bytes.length - SALT_LENGTH];
    		        
    		        System.arraycopy(decrypted_bytes, SALT_LENGTH, password_bytes, 0, decrypted_bytes.length - SALT_LENGTH);
    		        
    		        return removePadding(password_bytes);
		        }	        	
	        }
		}	    		
		catch (Exception e)
		{
			e.printStackTrace();
			
			// The method's own exception is rethrown as is so its alias message survives; every
			// other failure is wrapped.
			if( e instanceof PasswordDecryptException )
			{
				throw (PasswordDecryptException)e;
			}
			else
			{
				throw new PasswordDecryptException(e);
			}
		}	        

	}
	
    /**
     * A final byte with value 1 to 16 is read as a count of trailing bytes to drop. For example,
     * 12 bytes ending in 0x04 return their first 8. A final byte of 0 keeps the length. Bytes 0x80
     * and above become chars above 0xFF7F, so those arrays come back whole.
     */
    private byte[] removePadding(byte[] password)
    {
        if( password != null && password.length > 0 )
        {
            char lastChar = (char)password[password.length-1];
            
            if( lastChar <= 0x10 )
            {
                int newSize = password.length - lastChar;
                
                byte[] newPassword = new byte[newSize];
                
                System.arraycopy(password, 0, newPassword, 0, newSize);
                
                return newPassword;
            }
        }
        
        return password;
    }

	/**
	 * The IV is the first 16 bytes of the encoded key, so encrypt and decrypt derive the same IV
	 * from a key without storing it. The key must be at least 16 bytes long.
	 */
	private IvParameterSpec getIV(SecretKey secretKey)
	{
        byte[] iv16 = new byte[16];
        byte[] key = secretKey.getEncoded();

        for (int i = 0; i < 16; i++)
        {
            iv16[i] = key[i];
        }
        
        return new IvParameterSpec(iv16);		
    }

	/**
	 * Does nothing; all setup goes through the Properties overload.
	 */
	public void initialize(HashMap<String, Object> initialization_data)
	{
	}
	
	// Writes a newly created key to the given file.
	public void createKeyFile(String fileLocation) throws Exception
	{
		// Passing null means nothing is written to the configured key file. The new key still
		// becomes the current key and alias, and is added to secretKeyMap, before only its block
		// is written to fileLocation.
		Properties props = createPropertiesFileWithDefaults(null);
	    List<String> lineList = new ArrayList<String>();
	    appendPropertiesToList(props, lineList);
		writeClientConf(lineList,fileLocation);		
	}
	
	/**
	 * Runs under updateKeyLock so encrypt and decrypt never see a half-switched key. With nothing
	 * loaded, it initializes from the system property or the default location. canWrite is false
	 * for a missing file too, which gives IllegalArgumentException. processProperties decrypts the
	 * key just created and makes it current, and the whole file is then rewritten with the new
	 * block last.
	 */
	public void generateKey() throws Exception
	{
        synchronized(updateKeyLock)
        {
    		if( propertiesList == null || propertiesList.size() == 0 )
    		{
    			initialize(new Properties(),null);
    		}
    		
    		File keyFile = new File(propertyFile);
    		
    		if( !keyFile.canWrite() )
    		{
				MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptKeyConfigWriteFailed", propertyFile);
				
				if( log.isLoggable(Level.WARNING) )
				{
					log.log(Level.WARNING, message.translate());
				}
				
    			throw new IllegalArgumentException(message.translate());
    		}
    		
    		Properties props = createPropertiesFileWithDefaults(null);
    		processProperties(props);
    		propertiesList.add(props);
    		writeClientConf(convertPropertiesListToList(),propertyFile);
        }
	}

	/**
	 * Only the last block is exported, which is the newest key when the list is in file order.
	 * With no blocks, a new key is created instead.
	 */
	public void exportKeyFile(String fileLocation) throws Exception
	{
		if( propertiesList == null || propertiesList.size() == 0 )
		{
			createKeyFile(fileLocation);
		}
		else
		{
			Properties lastProps = (Properties)propertiesList.get(propertiesList.size()-1);
			List<String> lineList = new ArrayList<String>();
			appendPropertiesToList(lastProps, lineList);
			
			writeClientConf(lineList,fileLocation);
		}
	}
	
	/**
	 * Builds a new key block: a random 24-byte password stored as Base64, an alias, and a 128-bit
	 * master key encrypted under that password. Host and date are stored under '#' names that the
	 * parser reads back as properties. As a side effect the new key becomes current and joins
	 * secretKeyMap. It is written to a file only when propertiesFile is not null.
	 */
	private Properties createPropertiesFileWithDefaults(String propertiesFile) throws Exception
	{
		Properties props = new Properties();
		
		try
		{
	        // Create a password, master key and alias,
	    	// encrypt the master key, and store it off in a properties file.
			byte[] masterKeyBytes = null;
	        
			// Make up a random password
			byte[] password_bytes = SecureRandom.getSeed(24);
			
			// Store the password in the key
			String encoded_password = encode(password_bytes);
			props.setProperty(KEY_ENCRYPTION_PASSWORD_PROPERTY,encoded_password);
		
			// Create an alias to reference this key
			try
			{
				keyAlias = UUIDGenerator.getInstance().generateHexString();
			}
			catch (Exception e)
			{
				// If UUID generation fails, the current time in milliseconds becomes the alias.
				keyAlias = Long.toString(System.currentTimeMillis());
			}
			
			// Create a master key
			masterKeyBytes = createMasterKey();
				
			secretKey = new SecretKeySpec(masterKeyBytes , 0, 16, CIPHER_ALGORITHM);
			secretKeyMap.put(keyAlias,secretKey);
	    	
			// initialization vector is the first 16 bytes of the secret key
	    	ivParamSpec = getIV(secretKey);
				
			// Store the master key in the key
			props.setProperty(KEY_ENCRYPTED_PROPERTY,encryptMasterKey(password_bytes,masterKeyBytes)); 
			
			// Store off the alias to this new key so that we can determine the key to use during decryption
			props.setProperty(KEY_ENCRYPTION_ALIAS_PROPERTY,keyAlias);
			
			// Record additional information about origination host and date
			props.setProperty(KEY_CREATION_HOST, InetAddress.getLocalHost().getCanonicalHostName());
			props.setProperty(KEY_CREATION_DATE, (new Date(System.currentTimeMillis())).toString());
			
			if (propertiesFile != null)
			{
				if (log.isLoggable(Level.FINE))
				{
					log.log(Level.FINE, "Creating properties file: " + propertiesFile);
				}
				storeDefaultPropertiesFile(propertiesFile,props);
			}

			return props;
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
	
	/**
	 * Any failure yields null instead of an exception, so problems surface later where the value
	 * is used.
	 */
	private String encode(byte[] plaintext_password)
	{
		try
		{
			return Base64.encode(plaintext_password);
		}
		catch (Exception e)
		{
			return null;		
		}
	}
	
	/**
	 * Any failure yields null; decryptMasterKey and the cipher then fail on that null.
	 */
	private byte[] decode(String encoded_password)
	{
		try
		{
			return Base64.decode(encoded_password);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Uses the shared random so key generation draws on the same SHA1PRNG as salts and cipher
	 * init.
	 */
	private byte[] createMasterKey() throws Exception
	{
		// Create a random, 128bit, symmetric, master key
		KeyGenerator kg = KeyGenerator.getInstance(CIPHER_ALGORITHM);
		kg.init(SYMMETRIC_KEY_LENGTH, random);
		SecretKey secretKey = kg.generateKey();
		
		return secretKey.getEncoded();
	}
	
	/**
	 * The key-encryption key is the first 16 bytes of the password's SHA-1 digest, and the same 16
	 * bytes serve as IV. The plaintext is 10 salt bytes followed by the master key. For example, a
	 * 16-byte key becomes 26 bytes, then 32 bytes of ciphertext, then 44 Base64 characters.
	 */
	private String encryptMasterKey(byte[] password, byte[] master_key) throws Exception
	{
		try
		{
			// The digest of the password gives us 20 bytes, 
			// which are too long for an AES key.  Use the
			// first 16 of 20.
			MessageDigest md = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);		
			byte[] digest = md.digest(password);
			SecretKeySpec sKey = new SecretKeySpec(digest, 0, 16, CIPHER_ALGORITHM);
				
			// This cipher is not thread safe.
			Cipher ci = Cipher.getInstance(CIPHER_ALGORITHM + "/" + CIPHER_MODE + "/" + CIPHER_PADDING);
			
			IvParameterSpec ivs16 = new IvParameterSpec(sKey.getEncoded());
			ci.init(Cipher.ENCRYPT_MODE, sKey, ivs16, random);
				
			// A 10 byte salt is used to help protect against stuff like dictionary attacks.
			byte[] salt = new byte[SALT_LENGTH];
			
			random.nextBytes(salt);
	        	
	    	byte[] holder = new byte[master_key.length + salt.length];
	    	System.arraycopy(salt,0,holder,0,salt.length);
	    	System.arraycopy(master_key,0,holder,salt.length,master_key.length);
	    	
			byte[] mesg = ci.doFinal(holder);
			return encode(mesg);
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * This reverses encryptMasterKey with the same digest-derived key and IV, then drops the 10
	 * salt bytes. A wrong password normally ends in an exception from doFinal, which
	 * loadPropertiesFile passes up to initialize.
	 */
	private byte[] decryptMasterKey(byte[] password, String encrypted_master_key) throws Exception
	{
		try
		{
	    	byte[] master_key = decode(encrypted_master_key);
	    	
			// The digest of the password gives us 20 bytes, 
			// which are too long for an AES key.  Use the
			// first 16 of 20.
	    	MessageDigest md = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);		
			byte[] digest = md.digest(password);
			SecretKeySpec sKey = new SecretKeySpec(digest, 0, 16, CIPHER_ALGORITHM);
			
			// This cipher is not thread safe.
			Cipher ci = Cipher.getInstance(CIPHER_ALGORITHM + "/" + CIPHER_MODE + "/" + CIPHER_PADDING);
			IvParameterSpec ivs16 = new IvParameterSpec(sKey.getEncoded());
			ci.init(Cipher.DECRYPT_MODE, sKey, ivs16, random);
				
			byte[] mesg = ci.doFinal(master_key);
		        
	        byte[] password_bytes = new byte[mesg.length - SALT_LENGTH];
	        
	        System.arraycopy(mesg, SALT_LENGTH, password_bytes, 0, mesg.length - SALT_LENGTH);

			return password_bytes;
	        
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	// For debug purposes
	@SuppressWarnings("unused") 
	public static String toHexString(String label, byte[] bytes)
	{
		return toHexString(label, bytes, bytes.length);
	}

	/**
	 * Prints each of the first length bytes as two lowercase hex digits and a space after the
	 * label. For example, label "k:" with {0x0A, 0xFF} gives "k:0a ff ". length must not exceed
	 * bytes.length.
	 */
	public static String toHexString(String label, byte[] bytes, int length)
	{
		// The StringBuffer class is also thread safe, thus more expensive.
		// However this method is usually only used when debugging and should not
		// be in the execution path for performance critical functions.
		StringBuffer hexString = new StringBuffer();

		hexString.append(label);
		for( int i=0; i<length; i++ )
		{
			String byteString = Integer.toHexString(0xFF & bytes[i]);
			if( byteString.length() == 1 )
			{
				hexString.append("0");
			}
			
			hexString.append(byteString);
			hexString.append(" ");
		}
		
		if( log.isLoggable(Level.FINE) )
		{
			log.log(Level.FINE, hexString.toString());
		}

		return hexString.toString();
	}

	private String propertyFile = null;
	/**
	 * Carries over from one processed block to the next until another password replaces it.
	 */
	private byte[] keyPassword = null;
	/**
	 * Holds a pending new password only while one block is processed; processProperties clears it
	 * after applying it.
	 */
	private String newPassword = null;
	private String keyAlias = null;
	private SecretKey secretKey = null;
	/**
	 * A single cipher instance shared by encrypt and decrypt; every init and doFinal on it runs
	 * under updateKeyLock.
	 */
	private Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM + "/" + CIPHER_MODE + "/" + CIPHER_PADDING);	
	private SecureRandom random = SecureRandom.getInstance(SECURE_RANDOM);
	private HashMap<String,SecretKey> secretKeyMap = new HashMap<String,SecretKey>();
	/**
	 * Each entry is one key block; the last entry is the one written last and exported.
	 */
	private List<Properties> propertiesList = new ArrayList<Properties>();
	private IvParameterSpec ivParamSpec = null;
	
	private static final Logger log = Logger.getLogger(BfCrypt.class.getName());

	private static final String IMPLEMENTATION_NAME = "bfcrypt";
	private static final String PROPERTY_FILE_PROPERTY = "com.brinonix.password.encryption.file";
	private static final String KEY_ENCRYPTED_PROPERTY = "bf_pwcrypt_key";
	private static final String KEY_ENCRYPTION_PASSWORD_PROPERTY = "bf_pwcrypt_key_password";
	private static final String KEY_ENCRYPTION_PASSWORD_LOCATOR_JAVA_PROPERTY = "bf_pwcrypt_key_password_locator_java";
	@SuppressWarnings("unused")
	private static final String KEY_ENCRYPTION_PASSWORD_LOCATOR_PHP_PROPERTY = "bf_pwcrypt_key_password_locator_php";
	@SuppressWarnings("unused")
	private static final String KEY_ENCRYPTION_PASSWORD_LOCATOR_PERL_PROPERTY = "bf_pwcrypt_key_password_locator_perl";
	private static final String KEY_ENCRYPTION_ALIAS_PROPERTY = "bf_pwcrypt_key_alias";
	private static final String CIPHER_ALGORITHM = "AES";
	private static final String CIPHER_MODE = "CBC";
	private static final String CIPHER_PADDING = "PKCS5Padding";
	private static final String SECURE_RANDOM = "SHA1PRNG";
	private static final String CONFIG_FILE = "bfpwcrypt.conf";
	/**
	 * Separates the current password from its replacement in a password value.
	 */
	private static final String PASSWORD_CHANGE_DELIMETER = "::";
	/**
	 * Marks the start of each key block, both when parsing and when writing.
	 */
	private static final String KEY_HEADER = "#**** Password Encryption Configuration Properties ****";
	private static final String KEY_CREATION_HOST = "# Origination host";
	private static final String KEY_CREATION_DATE = "# Creation date";
	
	/**
	 * Static, so encrypt, decrypt and generateKey are serialized across all instances, not just
	 * within one.
	 */
	private static final Object updateKeyLock = new Object();
	private static final int SYMMETRIC_KEY_LENGTH = 128;
	/**
	 * Salt length used both for password ciphertext and for the encrypted master key; both decrypt
	 * paths drop exactly this many leading bytes.
	 */
	private static final int SALT_LENGTH = 10;
	
	private static final String MESSAGE_DIGEST_ALGORITHM = "SHA1";
}
