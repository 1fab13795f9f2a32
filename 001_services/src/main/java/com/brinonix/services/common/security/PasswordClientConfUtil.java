package com.brinonix.services.common.security;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.config.BFClientConfException;
import com.brinonix.services.common.dbo.GlobalSecurityDBO;
import com.brinonix.services.common.dbo.KeyStoreDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.common.ssl.config.SSLConfigManager;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.server.api.ServerContext;
import com.brinonix.services.server.manager.GlobalSecurityManager;
import com.brinonix.services.server.manager.KeyStoreManager;
import com.brinonix.services.server.manager.SSLManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility programs and methods to convert the bfclient.conf to use encrypted or decrypted passwords
 *
 */
public class PasswordClientConfUtil {
    private static final Logger log = Logger.getLogger (PasswordClientConfUtil.class.getName());


    /**
     * Checks to see if the client configuration file statuses need changing given the current state of the bfpwcrypt.conf
     *   file.  If changes need to be made, this method will attempt to make them.
     * @param conffile - the name of the configuration file, will attempt to determine required path and protocol if
     *           this value is non-null and conf is null
     * @param conf - the location of the configuration file
     */
    public static void checkClientConfFileStatus (String conffile, URL conf)
    {
        String backupFile = null;
        if (conf == null)
        {
            // if null, attempt to find the location of the bfclient.conf and form a URL for it
            if (conffile != null)
            {
                try
                {
                    // This builds a file URL from the raw name. For example, "C:/bf/bfclient.conf"
                    // becomes "file:/C:/bf/bfclient.conf". If both conffile and conf are null,
                    // conf stays null and later steps use the location BFClientConf was loaded
                    // from.
                    conf = new URL ((conffile.startsWith ("/") ? "file:" : "file:/") + conffile);
                }
                catch (MalformedURLException e)
                {
                    // this shouldn't happen
                    if (log.isLoggable(Level.FINE)) {
                        log.log(Level.FINE, "Malformed URL exception occurred.", e);
                    }
                    return;
                }
            }
        }
        
        try
        {
            // checks the consistency of passwords in client files, and returns whether the configuration
            //   needs to change
            boolean needsChange = checkForStatusChange();

            if (needsChange)
            {
                if (log.isLoggable (Level.FINE))
                {
                    log.log (Level.FINE, "Client configuration file needs change.");
                }

                // read the client configuration file contents
                List<String> lines = readClientConf (conffile, conf);

                // convert the client configuration file (i.e.- encrypt or decrypt it), based on the
                //   current state of the bfpwcrypt.conf file
                List<String> convertedLines = convertClientConf (lines, conf);

                // back up the original file
                backupFile = backupClientConf (conffile, conf);
                if (log.isLoggable (Level.FINE))
                {
                    log.log (Level.FINE, "Backup location: " + backupFile);
                }

                // write over the client configuration file with the converted file
                writeClientConf (convertedLines, conffile, conf);

                // The backup is removed only after a successful write. On failure it is kept and
                // copied back.
                boolean deleted = deleteClientConfBackup (backupFile);
                if (log.isLoggable (Level.FINE))
                {
                    log.log (Level.FINE, "Deleted backup? " + deleted);
                }
            }
        }
        catch (Exception e)
        {
            // let user know about failure writing out bfclient.conf file
            MessageDBO message = new MessageDBO (MessageDBO.Severity.WARNING, "PWCryptBfClientConfigWriteFailed",
                                                 BFClientConf.get().getLoadedFromLocation());
            if (log.isLoggable (Level.WARNING))
            {
                log.log (Level.WARNING, message.translate(), e);
            }

            // try to restore backup (ignore any errors here)
            try
            {
                // Errors during the restore are only logged, so this method never throws.
                restoreClientConfBackup (backupFile);
            }
            catch (Exception ex)
            {
                // just log the error
                log.warning ("Error restoring client conf backup: " + ex);
            }
        }
    }
    
    /**
     * Will set the default encryption configuration location based on the bfclient.conf file location.
     * It will do this by appending "/bfpwcrypt.conf" to the directory where the bfclient.conf file is located.
     * This may be called to set the bfpwcrypt.conf location after the bfpwcrypt.conf file is created
     * @param conf unused
     * @throws IOException 
     */
    public static void setDefaultPasswordEncryptionConfigLocation (URL conf)
           throws IOException
    {
        // get the location the bfclient.conf file was loaded from
        String file = BFClientConf.get().getLoadedFromLocation();
        if ((file != null) && (file.length() > 0))
        {
            // now form the name of the bfpwcrypt.conf file
            file = canonicalizePath (file);
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "Path after canonicalization: " + file);
            }
            int lastSeparator = file.lastIndexOf('/');
            // A path with no separator leaves the system property unchanged. So does a null or
            // empty loaded location.
            if (lastSeparator != -1)
            {
                String path = file.substring (0, lastSeparator);
                path = path + "/bfpwcrypt.conf";

                // set the location of the bfpwcrypt.conf file
                System.setProperty ("com.brinonix.password.encryption.file", path);
                
                if (log.isLoggable (Level.FINE))
                {
                    log.log (Level.FINE, "Setting bfpwcrypt.conf location as: " + path);
                }
            }
            else
            {
                if (log.isLoggable (Level.FINE))
                {
                    log.log (Level.FINE, "Could not set bfpwcrypt.conf location.");
                }
            }
        }
    }
    
    /**
     * Retrieves the list of String objects, representing lines within the
     *  BFClientConf file, from the given configuration file
     * @param conffile - name of configuration file to read (i.e.- bfclient.conf)
     * @param conf - the file to read from
     * @return list of lines in the configuration
     * @throws BFClientConfException
     * @throws IOException 
     */
    public static List<String> getClientConf (String conffile, File conf)
           throws BFClientConfException, IOException
    {
        // The File is converted to a URL, so a null conf throws NullPointerException here.
        return readClientConf (conffile, conf.toURI().toURL());
    }
    
    /**
     * Update client configuration file with the passed in client configuration "lines". 
     * @param lines - updated lines that are to be written to the bfclient.conf file.
     * @param conffile - name of the bfclient configuration file.
     */
    public static void updateClientConf (List<String> lines, String conffile, File infile)
    {
        String backupFile = null;
        try
        {
            // A null infile gives a null URL. In that case the conversion uses the default
            // PasswordManager, and the write goes to the loaded location.
            URL conf = (infile != null) ? infile.toURI().toURL() : null;
            List<String> convertedLines = convertClientConf (lines, conf);
            backupFile = backupClientConf (conffile, conf);
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "Backup location: " + backupFile);
            }
            writeClientConf (convertedLines, conffile, conf);
            boolean deleted = deleteClientConfBackup (backupFile);
            if (log.isLoggable (Level.FINE)) {
                log.log (Level.FINE, "Deleted backup? " + deleted);
            }
        }
        catch (Exception e)
        {
            // let user know about failure writing out bfclient.conf file
            MessageDBO message = new MessageDBO (MessageDBO.Severity.WARNING, "PWCryptBfClientConfigWriteFailed",
                                                 BFClientConf.get().getLoadedFromLocation());
            if (log.isLoggable (Level.WARNING))
            {
                log.log (Level.WARNING, message.translate(), e);
            }

            // try to restore backup (ignore any errors here)
            try
            {
                restoreClientConfBackup (backupFile);
            }
            catch (Exception ex)
            {
                // just log the error
                log.warning ("Error restoring client conf backup: " + ex);
            }
        }      
    }    
    
    /**
     * Canonicalize file path (change from Windows to UNIX style path)
     * @param - string, file path
     * @return - modified file path (if applicable)
     */
    private static String canonicalizePath (String file)
    {
        return file.replace ('\\', '/');
    }
    
    /**
     * Will convert the password lines of the client configuration so that they match the current
     *   password encryption setting
     * @param lines the list of lines from the client's configuration
     * @return the modified list of lines
     * @throws IOException
     * @throws PasswordEncryptException
     * @throws PasswordDecryptException 
     */
    private static List<String> convertClientConf (List<String> lines, URL conf)
            throws IOException, PasswordEncryptException, PasswordDecryptException
    {
        int size = 0;
        // A null or empty list is returned as it is. Otherwise the given list is changed in place
        // and the same object is returned.
        if ((lines != null) && ((size = lines.size()) > 0))
        {
            for (int i = 0; i < size; i++)
            {
                // determine whether the current line needs to be modified
                String changedLine = handleLine (lines.get(i), conf);
                if (changedLine != null)
                {
                    if (log.isLoggable (Level.FINE))
                    {
                        log.log (Level.FINE, "Changed line: " + changedLine);
                    }
                    
                    // remove the line from the list
                    lines.remove (i);
                    // now, replace it with the modified line
                    lines.add (i, changedLine);
                }
            }
        }
        return lines;
    }
    
    /**
     * Attempts to determine if a client configuration line needs to be changed.  If no changes are necessary, will
     *  return null.
     * @param line the original client configuration line
     * @return the modified client configuration line
     * @throws IOException
     * @throws PasswordEncryptException
     * @throws PasswordDecryptException 
     */
    private static String handleLine (String line, URL conf)
            throws IOException, PasswordEncryptException, PasswordDecryptException
    {
        if ((line != null) && (line.length() > 0) && line.contains ("=") && !line.trim().startsWith("#"))
        {
            // get the name/value pair
            int equalsIndex = line.indexOf ("=");
            String name = line.substring (0, equalsIndex).trim();
            String value = line.substring (equalsIndex + 1).trim();
            
            // now, determine whether passwords need to be encrypted or decrypted
            if (encryptionEnabledButPasswordIsDecrypted (name, value))
            {
                // encrypt the password
                String encryptedPassword, decryptedPassword;
                String newLine;
                if (conf != null)
                {
                    decryptedPassword = PasswordManager.getInstance(conf).decrypt (value);
                    encryptedPassword = PasswordManager.getInstance(conf).encrypt (decryptedPassword);
                    if (log.isLoggable (Level.FINE))
                    {
                        log.log (Level.FINE, "Encrypted line: " + encryptedPassword);
                    }
                    newLine = name + "=" + encryptedPassword;
                }                
                else
                {
                    decryptedPassword = PasswordManager.getInstance().decrypt (value);
                    encryptedPassword = PasswordManager.getInstance().encrypt (decryptedPassword);
                    if (log.isLoggable (Level.FINE))
                    {
                        log.log (Level.FINE, "Encrypted line: " + encryptedPassword);
                    }
                    newLine = name + "=" + encryptedPassword;
                }
                return newLine;
            }
            else if (encryptionDisabledButPasswordIsEncrypted (name, value))
            {
                // decrypt the password and encode it again under the current setting
                String encryptedPassword, decryptedPassword;
                String newLine;
                if (conf != null)
                {
                    decryptedPassword = PasswordManager.getInstance(conf).decrypt (value);
                    encryptedPassword = PasswordManager.getInstance(conf).encrypt (decryptedPassword);
                    if (log.isLoggable (Level.FINE))
                    {
                        log.log (Level.FINE, "Encoded line: " + encryptedPassword);
                    }
                    newLine = name + "=" + encryptedPassword;
                }                
                else
                {
                    decryptedPassword = PasswordManager.getInstance().decrypt (value);
                    encryptedPassword = PasswordManager.getInstance().encrypt (decryptedPassword);
                    if (log.isLoggable (Level.FINE))
                    {
                        log.log (Level.FINE, "Encoded line: " + encryptedPassword);
                    }
                    newLine = name + "=" + encryptedPassword;
                }

                return newLine;
            }
        }
        
        // no modifications to the line
        return null;
    }
    
    /**
     * @return whether the client configuration needs to be updated based on whether passwords were encrypted or
     *  decrypted; true = client configuration needs to be changed; i.e.- passwords are not encrypted when they should be
     */
    private static boolean checkForStatusChange()
                           throws IOException
    {
        return BFClientConf.get().hasInconsistentPasswords();
    }

    /**
     * @return whether encryption is enabled and the password is not encrypted
     */
    private static boolean encryptionEnabledButPasswordIsDecrypted (String name, String value)
                           throws IOException
    {
           return ((BFClientConf.get().getPasswordEncryptionEnabled()) &&
                   (name != null) &&
                   (name.contains ("password")) &&
                   (!(name.contains ("_locator"))) &&
                   (value != null) &&
                   (!(isEncrypted (value))));
    }

    /**
     * @return whether encryption is not enabled and the password is encrypted or contains something other than
     *  plaintext
     */
    private static boolean encryptionDisabledButPasswordIsEncrypted (String name, String value)
                           throws IOException
    {
           // Unlike the enabled case, value is not null-checked here. handleLine always passes a
           // substring, which is never null.
           return ((!BFClientConf.get().getPasswordEncryptionEnabled()) &&
                   (name != null) &&
                   (name.contains ("password")) &&
                   (!(name.contains ("_locator"))) &&
                   (isEncrypted (value) || isPlainText (value)));
    }

    /**
     * @param s the String to check
     * @return whether the String matches the format of an encrypted String
     */
    private static boolean isEncrypted (String s)
    {
        // check the curly brackets at the beginning
        return s.startsWith ("{");
    }
    
    /**
     * @param s the String to check
     * @return whether the String matches the format of an plaintext String
     */
    private static boolean isPlainText (String s)
    {
        // check the curly brackets/algorithm ID at the beginning
        return (!(s.startsWith ("{"))) && (s.length() < 50);
    }

    /**
     * @return list of lines in the client configuration read in from the file system
     */
    private static List<String> readClientConf (String clientfile, URL conf)
            throws IOException, BFClientConfException
    {
        BufferedReader br = null;
        
        try
        {
            List<String> lines = new ArrayList<String>();
            
            // retrieve the location of bfclient.conf
            File inputFile = null;
            if (conf != null)
            {
                try
                {
                    // A URI-based File decodes escapes such as "%20". If the URL is not a valid
                    // URI, the raw path is used as it stands.
                    inputFile = new File (conf.toURI());
                }
                catch (URISyntaxException e)
                {
                    inputFile = new File (conf.getPath());
                }
            }
            else
            {
                String bfConfFile = BFClientConf.get().getLoadedFromLocation();
                inputFile = new File (bfConfFile);
            }
            FileReader fr = new FileReader (inputFile);
            br = new BufferedReader (fr);

            // read in the lines from the bfclient.conf file
            String line = null;
            while ((line = br.readLine()) != null)
            {
                lines.add (line);
            }

            // Every failure, including a missing file, is logged and rethrown as
            // BFClientConfException with the original as its cause.
            return lines;
        }
        catch (Exception e)
        {
            // let user know about failure reading the bfclient.conf file
            MessageDBO message = new MessageDBO (MessageDBO.Severity.WARNING, "PWCryptBfClientConfigReadFailed",
                    BFClientConf.get().getLoadedFromLocation());
            if (log.isLoggable (Level.WARNING))
            {
                log.log (Level.WARNING, message.translate(), e);
            }
            
            throw new BFClientConfException (e.getMessage(), e);
        }
        finally
        {
            // The reader is closed in every case. An error while closing is only logged.
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (Exception e)
                {
                    // these exceptions can be ignored on the close() operation
                    log.warning ("Error closing buffered reader: " + e);
                }
            }
        }
    }
    
    /**
     * Writes out the client configuration lines to the bfclient.conf.
     * @param lines the client configuration lines
     * @throws IOException
     * @throws BFClientConfException 
     */
    private static void writeClientConf (List<String> lines, String conflocation, URL conf)
            throws IOException, BFClientConfException
    {
        BufferedWriter bw = null;
        
        try
        {
            File outputFile = null;
            if (conf != null)
            {
                try
                {
                    outputFile = new File (conf.toURI());
                }
                catch (URISyntaxException e)
                {
                    outputFile = new File (conf.getPath());
                }
            }
            else
            {
                // write out the lines to the bfclient.conf file
                String bfConfFile = BFClientConf.get().getLoadedFromLocation();
                outputFile = new File (bfConfFile);
            }
            // FileWriter truncates the existing file before writing. Each line is followed by the
            // platform line separator.
            FileWriter fw = new FileWriter (outputFile);
            bw = new BufferedWriter (fw);
            
            for (int i = 0; i < lines.size(); i++)
            {
                String line = lines.get(i);
                bw.write (line, 0, line.length());
                bw.newLine();
            }
        }
        catch (Exception e)
        {
            if (log.isLoggable (Level.WARNING))
            {
                // let user know about failure writing out bfclient.conf file
                MessageDBO message = new MessageDBO (MessageDBO.Severity.WARNING, "PWCryptBfClientConfigWriteFailed",
                        BFClientConf.get().getLoadedFromLocation());
                log.log (Level.WARNING, message.translate(), e);
            }
            
            // Errors are wrapped in BFClientConfException so the caller's restore path runs.
            throw new BFClientConfException (e.getMessage(), e);
        }
        finally
        {
            if (bw != null)
            {
                try
                {
                    bw.close();
                }
                catch (Exception e)
                {
                    // these exceptions can be ignored on the close() operation
                    log.warning ("Error closing buffered writer: " + e);
                }
            }
        }
    }
    
    /**
     * Makes a backup to the original bfclient.conf file.  If old backup exists, overwrites.
     * @return the path of the backup file, or null if the backup failed
     */
    private static String backupClientConf (String conflocation, URL conf)
    {
        File copyFrom = null;
        File copyTo = null;
        
        try
        {
            // The backup is always the loaded location plus ".bak", whatever arguments are passed,
            // and an existing backup is overwritten. It returns null instead of throwing on
            // failure.
            String bfConfFile = BFClientConf.get().getLoadedFromLocation();
            String bfConfBackupFile = bfConfFile + ".bak";
            
            copyFrom = new File (bfConfFile);
            copyTo = new File (bfConfBackupFile);

            copyFile (copyFrom, copyTo);
            
            return copyTo.getAbsolutePath();
        }
        catch (Exception e)
        {
            MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptBfClientConfigBackupFailed",
                   (copyFrom != null ? copyFrom.getAbsolutePath() : null),
                   (copyTo != null ? copyTo.getAbsolutePath() : null));
            if (log.isLoggable(Level.WARNING))
            {
                log.log(Level.WARNING, message.translate(), e);
            }
            return null;
        }
    }

    /**
     * Used on a failure to create the new bfclient.conf, to restore the backup that was made
     * @param backupFile The path of the backup file
     * @return A string representing the path of the newly copied conf file, which should be the same as the original bfclient.conf
     */
    private static String restoreClientConfBackup (String backupFile)
    {
    	File copyFrom = null;
        File copyTo = null;

        if (backupFile != null)
        {
        	try
            {
    	        // The backup is always copied back to the loaded location. The method returns null
    	        // when backupFile is null or the copy fails.
    	        String bfConfFile = BFClientConf.get().getLoadedFromLocation();
    	            
            	copyFrom = new File (backupFile);
            	copyTo = new File (bfConfFile);
            	
            	copyFile (copyFrom, copyTo);
            	
            	return copyTo.getAbsolutePath();
            }
            catch (Exception e)
            {
            	MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptBfClientConfigRestoreFailed",
                       (copyFrom != null ? copyFrom.getAbsolutePath() : null),
                       (copyTo != null ? copyTo.getAbsolutePath() : null));
                if (log.isLoggable(Level.WARNING))
                {
                    log.log(Level.WARNING, message.translate(), e);
                }
                return null;
            }
        }
        else
        {
        	return null;
        }
    }
    

    /**
     * Removes the backup made of the bfclient.conf file
     * @param backupFile The path of the backup file
     * @return True if the backup file could be successfully deleted, false otherwise
     */
    private static boolean deleteClientConfBackup (String backupFile)
    {
    	if (backupFile != null)
        {
    	    File file = new File (backupFile);
    	            
    	    // This returns false when backupFile is null or the file could not be deleted.
    	    return file.delete();
        }
        else
        {
        	return false;
        }
    }
    
    /**
     * Copies the contents of one file to another file
     * @param in the file to copy from
     * @param out the file to copy to
     * @throws IOException 
     */
    public static void copyFile(File in, File out) 
           throws IOException
    {
        FileChannel inChannel = new FileInputStream(in).getChannel();
        // FileOutputStream truncates or creates out. The contents are then copied from offset 0
        // for in's full size.
        FileChannel outChannel = new FileOutputStream(out).getChannel();
        try
        {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            // Both channels are closed after the copy, whether or not it succeeded.
            if (inChannel != null)
            {
                inChannel.close();
            }
            if (outChannel != null)
            {
                outChannel.close();
            }
        }
    }
    
    public static void updateBfClientFromDBOs(URL file, boolean isClient) throws Exception{
    	// This overload always passes beingSent as false, so passwords are encrypted with
    	// PasswordManager.
    	PasswordClientConfUtil.updateBfClientFromDBOs(file, isClient, false);
    }

    //URL file should never be null, pass bfclient.conf
    //IsClient is used to pass in whether this is being run on the client
    //or is being run from server/admin pages.
    public static void updateBfClientFromDBOs(URL file, boolean isClient, boolean beingSent)throws Exception
    {
        List<String> lines;
        try{
            lines = PasswordClientConfUtil.readClientConf(null, file);
        }
        catch(Exception e){
            throw e;
        }

        List<String> convertedLines;
        try{
            convertedLines = updateFromDBOs(lines, isClient, beingSent);
        }
        catch(Exception e)
        {
            throw e;
        }

        try
        {
            PasswordClientConfUtil.writeClientConf(convertedLines, null, file);
            // The cached configuration, password manager and SSL objects are cleared only after a
            // successful write, so the next access reloads the new file.
            BFClientConf.reset();
        	PasswordManager.getInstance();
        	PasswordManager.reset();
            SSLConfigManager.clearCachedObjects();
        }
        catch(Exception e){
            throw e;
        }
    }

    //This will ignore commented lines (lines that begin with a # symbol).
    //That is, if the name of a line is found but it is in fact commented,
    //it will ignore it instead of modifying it.
    private static synchronized List<String> updateFromDBOs(List<String> lines, boolean isClient, boolean beingSent) throws Exception
    {
        ServerContext ctx = new ServerContext();

        try
        {
            // This runs under the system identity, so the security, SSL and keystore lookups below
            // do not depend on the caller's permissions.
            ctx.getAuthContext().becomeSystem();

            GlobalSecurityDBO gsDBO = getGlobalSecurityDBO(ctx);

            String jsse_alias = null;
            String openssl_alias = null;

            if(gsDBO != null)
            {
                //Read the settings from the GlobalSecurityDBO
                boolean pw_crypt_enabled = gsDBO.getPasswordEncryptionEnabled();
                boolean ssl_enabled = gsDBO.getSSLEnabled();
                boolean fips_enabled = gsDBO.getFIPSEnabled();

                jsse_alias = gsDBO.getSSLOutJSSEServicesId();
                openssl_alias = gsDBO.getSSLOutOpenSSLServicesId();

                //Try to find these DBOs, if they exist, otherwise, not using them
                SSLDBO jsse = getSSLDBOByUuid(ctx, jsse_alias);

                KeyStoreDBO jsse_keystore = null;
                KeyStoreDBO jsse_truststore = null;

                if(jsse != null)
                {
                    if(jsse.getKeyStoreId() != null)
                    {
                        jsse_keystore = getKeyStoreDBOByUuid(ctx, jsse.getKeyStoreId());
                    }

                    if(jsse.getTrustStoreId() != null)
                    {
                        jsse_truststore = getKeyStoreDBOByUuid(ctx, jsse.getTrustStoreId());
                    }
                }

                // The OpenSSL settings work the same way: the key, cert and CA stores are each
                // looked up only when their id is set.
                SSLDBO openssl = getSSLDBOByUuid(ctx, openssl_alias);

                KeyStoreDBO openssl_keystore = null;
                KeyStoreDBO openssl_certstore = null;
                KeyStoreDBO openssl_castore = null;

                if(openssl != null)
                {
                    if(openssl.getKeyStoreId() != null)
                    {
                        openssl_keystore = getKeyStoreDBOByUuid(ctx, openssl.getKeyStoreId());
                    }

                    if(openssl.getCertStoreId() != null)
                    {
                        openssl_certstore = getKeyStoreDBOByUuid(ctx, openssl.getCertStoreId());
                    }

                    if(openssl.getTrustStoreId() != null)
                    {
                        openssl_castore = getKeyStoreDBOByUuid(ctx, openssl.getTrustStoreId());
                    }
                }

                //Iterate through the lines and build a list of updated values. Which values go into which line is determined
                //based on this code.
                boolean updating_jsse = false;
                boolean updating_jsse_truststore = false;
                boolean updating_jsse_keystore = false;

                boolean updating_openssl = false;
                boolean updating_openssl_keystore = false;
                boolean updating_openssl_certstore = false;
                boolean updating_openssl_castore = false;

                // Each line is handled by the first branch that matches, so the order of this
                // chain matters. Section-header lines ("bf_ssl_usage=..." and
                // "bf_keystore_alias=...") are tested first and switch on exactly one updating_*
                // flag while clearing the other six. Every later line is then read as belonging to
                // that section until the next header. A header is recognised only when its
                // matching DBO was found. Otherwise the flags keep their previous values and the
                // section's fields are left untouched.
                for(int i=0; i< lines.size(); i++)
                {
                    String currentLine = lines.get(i);

                    currentLine = currentLine.trim();

                    // Matching is done on the trimmed text, but lines.set replaces the whole
                    // original line, so any leading whitespace is dropped from rewritten lines. A
                    // trimmed String is never null, so only the length and comment tests skip a line here.
                    if (currentLine == null || currentLine.length() == 0) continue;
                    if (currentLine.startsWith("#")) continue;

                    //If current servicesid is openssl
                    if(openssl != null && currentLine.contains("bf_ssl_usage=openssl"))
                    {
                        updating_jsse =false;
                        updating_jsse_keystore = false;
                        updating_jsse_truststore = false;

                        updating_openssl = true;
                        updating_openssl_keystore = false;
                        updating_openssl_certstore = false;
                        updating_openssl_castore = false;
                    }
                    //If current servicesid is jsse
                    else if(jsse != null && currentLine.contains("bf_ssl_usage=jsse"))
                    {
                        updating_jsse = true;
                        updating_jsse_keystore = false;
                        updating_jsse_truststore= false;

                        updating_openssl = false;
                        updating_openssl_keystore = false;
                        updating_openssl_certstore = false;
                        updating_openssl_castore = false;
                    }
                    //If current kesytore alias is jsse_keystore
                    else if(jsse_keystore != null && currentLine.contains("bf_keystore_alias=jsse_keystore"))
                    {
                        updating_jsse_keystore = true;
                        updating_jsse_truststore = false;

                        updating_openssl_keystore = false;
                        updating_openssl_certstore = false;
                        updating_openssl_castore = false;

                        updating_openssl = false;
                        updating_jsse = false;
                    }
                    //If current keystore alias is jsse_truststore
                    else if(jsse_truststore != null && currentLine.contains("bf_keystore_alias=jsse_truststore"))
                    {
                        updating_jsse_keystore = false;
                        updating_jsse_truststore = true;


                        updating_openssl_keystore = false;
                        updating_openssl_certstore = false;
                        updating_openssl_castore = false;

                        updating_openssl = false;
                        updating_jsse = false;
                    }
                    //If current keystore alias is openssl_keystore
                    else if(openssl_keystore != null && currentLine.contains("bf_keystore_alias=openssl_key"))
                    {
                        updating_jsse_keystore = false;
                        updating_jsse_truststore = false;

                        updating_openssl_keystore = true;
                        updating_openssl_certstore = false;
                        updating_openssl_castore = false;

                        updating_openssl = false;
                        updating_jsse = false;
                    }
                    //If current keystore alias is openssl_certstore
                    else if(openssl_certstore != null && currentLine.contains("bf_keystore_alias=openssl_cert"))
                    {
                        updating_jsse_keystore = false;
                        updating_jsse_truststore = false;

                        updating_openssl_keystore = false;
                        updating_openssl_certstore = true;
                        updating_openssl_castore = false;

                        updating_openssl = false;
                        updating_jsse = false;
                    }
                    //If current keystore alias is openssl_castore
                    else if(openssl_castore != null && currentLine.contains("bf_keystore_alias=openssl_ca"))
                    {
                        updating_jsse_keystore = false;
                        updating_jsse_truststore = false;

                        updating_openssl_keystore = false;
                        updating_openssl_certstore = false;
                        updating_openssl_castore = true;

                        updating_openssl = false;
                        updating_jsse = false;
                    }
                    //Replace bf_services_preferred_protocol with either tcp or ssl
                    else if(currentLine.contains("bf_services_preferred_protocol"))
                    {
                        if(ssl_enabled)
                        {
                            lines.set(i, "bf_services_preferred_protocol=ssl");
                        }
                        else
                        {
                            lines.set(i, "bf_services_preferred_protocol=tcp");
                        }
                    }
                    //Replace bf_pw_crypt_enabled with true or false
                    else if(currentLine.contains("bf_pw_crypt_enabled"))
                    {
                        lines.set(i, "bf_pw_crypt_enabled="+pw_crypt_enabled);
                    }
                    //Replace bf_fips_enabled
                    else if(currentLine.contains("bf_fips_enabled"))
                    {
                        lines.set(i, "bf_fips_enabled="+fips_enabled);
                    }
                    //Update current openssl entry
                    else if(updating_openssl && currentLine.contains("bf_ssl_cert_alias") && !currentLine.trim().startsWith("#"))
                    {
                        if(openssl != null && openssl.getClientCertAlias() != null)
                        {
                            lines.set(i, "bf_ssl_cert_alias="+openssl.getClientCertAlias());
                        }
                    }
                    //Update current openssl entry
                    else if(updating_openssl && currentLine.contains("bf_ssl_cipher_group"))
                    {
                        if(openssl != null && openssl.getCipherSuiteGroup() != null)
                        {
                            lines.set(i, "bf_ssl_cipher_group="+openssl.getCipherSuiteGroup().name());
                        }
                    }
                    //Update current openssl entry
                    else if(updating_openssl && currentLine.contains("bf_ssl_cipher_override") && !currentLine.trim().startsWith("#"))
                    {
                        if(openssl != null && openssl.getEnabledCiphers() != null)
                        {
                            lines.set(i, "bf_ssl_cipher_override="+openssl.getEnabledCiphers());
                        }
                    }
                    //Update current openssl entry
                    else if(updating_openssl && currentLine.contains("bf_ssl_protocol"))
                    {
                        if(openssl != null && openssl.getProtocol() != null)
                        {
                            lines.set(i, "bf_ssl_protocol="+openssl.getProtocol().name());
                        }
                    }
                    //Else update current jsse entry
                    else if(updating_jsse && currentLine.contains("bf_ssl_cert_alias") && !currentLine.trim().startsWith("#"))
                    {
                        if(jsse != null && jsse.getClientCertAlias() != null)
                        {
                            lines.set(i, "bf_ssl_cert_alias="+jsse.getClientCertAlias());
                        }
                    }
                    //Update current jsse entry
                    else if(updating_jsse && currentLine.contains("bf_ssl_cipher_group"))
                    {
                        if(jsse != null && jsse.getCipherSuiteGroup() != null)
                        {
                            lines.set(i, "bf_ssl_cipher_group="+jsse.getCipherSuiteGroup().name());
                        }
                    }
                    //Update current jsse entry
                    else if(updating_jsse && currentLine.contains("bf_ssl_cipher_override") && !currentLine.trim().startsWith("#"))
                    {
                        if(jsse != null && jsse.getEnabledCiphers() != null)
                        {
                            lines.set(i, "bf_ssl_cipher_override="+jsse.getEnabledCiphers());
                        }
                    }
                    //Update current jsse entry
                    else if(updating_jsse && currentLine.contains("bf_ssl_protocol"))
                    {
                        if(jsse != null && jsse.getProtocol() != null)
                        {
                            lines.set(i, "bf_ssl_protocol="+jsse.getProtocol().name());
                        }
                    }

                    //If we are updating a current jsse_truststore field and the field says
                    //bf_keystore_location, then replace that value with the new keystore location
                    //This and many of the other values will only be replaced on the server side. They will
                    //not be replaced on the client. This is handled by checking the value of isClient and 
                    //then ensuring that we wouldn't overwrite the value that should be used for the client
                    else if(updating_jsse_truststore && currentLine.contains("bf_keystore_location"))
                    {
                        if(jsse_truststore != null && jsse_truststore.getLocation() != null && !isClient)
                        {
                            lines.set(i, "bf_keystore_location=" + jsse_truststore.getLocation());
                        }
                    }
                    //Replace current entry with new type
                    else if(updating_jsse_truststore && currentLine.contains("bf_keystore_type"))
                    {
                        if(jsse_truststore != null && jsse_truststore.getType() != null)
                        {
                            lines.set(i, "bf_keystore_type=" + jsse_truststore.getType());
                        }
                    }
                    //Replace current entry with an encoded or encrypted password
                    else if(updating_jsse_truststore && currentLine.contains("bf_keystore_password="))
                    {
                        if(jsse_truststore != null && jsse_truststore.getPassword() != null)
                        {
                            //A client configuration that is being sent gets the password encoded with
                            //TextUtils.bf_encrypt instead of the password manager's encryption.
                            String password = null;

                            // A client configuration that is being sent is encoded with
                            // TextUtils.bf_encrypt. Every other case goes through
                            // PasswordManager.encrypt.
                            if(isClient && beingSent)
                            {
                                password = TextUtils.bf_encrypt(jsse_truststore.getPassword());
                            }
                            else
                            {
                                password = PasswordManager.getInstance().encrypt(jsse_truststore.getPassword());
                            }

                            lines.set(i, "bf_keystore_password="+password);
                        }
                    }
                    //Update jsse keystore entry
                    else if(updating_jsse_keystore && currentLine.contains("bf_keystore_location"))
                    {
                        if(jsse_keystore != null && jsse_keystore.getLocation() != null && !isClient)
                        {
                            lines.set(i, "bf_keystore_location=" + jsse_keystore.getLocation());
                        }
                    }
                    //Update jsse keystore entry
                    else if(updating_jsse_keystore && currentLine.contains("bf_keystore_type"))
                    {
                        if(jsse_keystore != null && jsse_keystore.getType() != null)
                        {
                            lines.set(i, "bf_keystore_type=" + jsse_keystore.getType());
                        }
                    }
                    else if(updating_jsse_keystore && currentLine.contains("bf_keystore_password="))
                    {
                        if(jsse_keystore != null && jsse_keystore.getPassword() != null)
                        {
                            //A client configuration that is being sent gets the password encoded with
                            //TextUtils.bf_encrypt instead of the password manager's encryption.
                            String password = null;

                            if(isClient && beingSent)
                            {
                                password = TextUtils.bf_encrypt(jsse_keystore.getPassword());
                            }
                            else
                            {
                                password = PasswordManager.getInstance().encrypt(jsse_keystore.getPassword());
                            }

                            lines.set(i, "bf_keystore_password="+password);
                        }
                    }
                    //Else update the openssl entries
                    else if(updating_openssl_keystore && currentLine.contains("bf_keystore_location"))
                    {
                        if(openssl_keystore != null && openssl_keystore.getLocation() != null)
                        {
                            lines.set(i, "bf_keystore_location=" + openssl_keystore.getLocation());
                        }
                    }
                    //Update current openssl keystore
                    else if(updating_openssl_keystore && currentLine.contains("bf_keystore_type"))
                    {
                        if(openssl_keystore != null && openssl_keystore.getType() != null)
                        {
                            lines.set(i, "bf_keystore_type=" + openssl_keystore.getType());
                        }
                    }
                    else if(updating_openssl_keystore && currentLine.contains("bf_keystore_password=") && !currentLine.trim().startsWith("#"))
                    {
                        if(openssl_keystore != null && openssl_keystore.getPassword() != null)
                        {
                            //A client configuration that is being sent gets the password encoded with
                            //TextUtils.bf_encrypt instead of the password manager's encryption.
                            String password = null;

                            if(isClient && beingSent)
                            {
                                password = TextUtils.bf_encrypt(openssl_keystore.getPassword());
                            }
                            else
                            {
                                password = PasswordManager.getInstance().encrypt(openssl_keystore.getPassword());
                            }

                            lines.set(i, "bf_keystore_password="+password);
                        }
                    }
                    //Else update openssl certstore entries
                    else if(updating_openssl_certstore && currentLine.contains("bf_keystore_location"))
                    {
                        if(openssl_certstore != null && openssl_certstore.getLocation() != null)
                        {
                            lines.set(i, "bf_keystore_location=" + openssl_certstore.getLocation());
                        }
                    }
                    //Update the type
                    else if(updating_openssl_certstore && currentLine.contains("bf_keystore_type"))
                    {
                        if(openssl_certstore != null && openssl_certstore.getType() != null)
                        {
                            lines.set(i, "bf_keystore_type=" + openssl_certstore.getType());
                        }
                    }
                    else if(updating_openssl_certstore && currentLine.contains("bf_keystore_password=") && !currentLine.trim().startsWith("#"))
                    {
                        if(openssl_certstore != null && openssl_certstore.getPassword() != null)
                        {
                            //A client configuration that is being sent gets the password encoded with
                            //TextUtils.bf_encrypt instead of the password manager's encryption.
                            String password = null;

                            if(isClient && beingSent)
                            {
                                password = TextUtils.bf_encrypt(openssl_certstore.getPassword());
                            }
                            else
                            {
                                password = PasswordManager.getInstance().encrypt(openssl_certstore.getPassword());
                            }

                            lines.set(i, "bf_keystore_password="+password);
                        }
                    }
                    //Else update openssl castore entries
                    else if(updating_openssl_castore && currentLine.contains("bf_keystore_location"))
                    {
                        if(openssl_castore != null && openssl_castore.getLocation() != null)
                        {
                            lines.set(i, "bf_keystore_location=" + openssl_castore.getLocation());
                        }
                    }
                    else if(updating_openssl_castore && currentLine.contains("bf_keystore_type"))
                    {
                        if(openssl_castore != null && openssl_castore.getType() != null)
                        {
                            lines.set(i, "bf_keystore_type=" + openssl_castore.getType());
                        }
                    }
                    else if(updating_openssl_castore && currentLine.contains("bf_keystore_password=") && !currentLine.trim().startsWith("#"))
                    {
                        //A client configuration that is being sent gets the password encoded with
                        //TextUtils.bf_encrypt instead of the password manager's encryption.
                        String password = null;

                        if(openssl_castore != null && openssl_castore.getPassword() != null)
                        {
                            if(isClient && beingSent)
                            {
                                password = TextUtils.bf_encrypt(openssl_castore.getPassword());
                            }
                            else
                            {
                                password = PasswordManager.getInstance().encrypt(openssl_castore.getPassword());
                            }
                            lines.set(i, "bf_keystore_password="+password);
                        }
                    }
                }

                if(log.isLoggable(Level.FINE))
                {
                    log.log(Level.FINE, "*** Started printing out updated bfclient.conf.");

                    for(int i=0; i < lines.size(); i++)
                    {
                        log.log(Level.FINE, "    "+lines.get(i));
                    }

                    log.log(Level.FINE, "*** Finished printing out updated bfclient.conf.");
                }
            }

            // On success the context is committed. On any failure it is rolled back and the
            // exception rethrown. Database connections are closed in every case.
            ctx.commit();
        }
        catch (Exception e)
        {
            // let user know about failure updating the configuration from the DBOs
            MessageDBO message = new MessageDBO (MessageDBO.Severity.WARNING, "PWCryptConfigInitError");
            if (log.isLoggable (Level.WARNING))
            {
                log.log (Level.WARNING, message.translate(), e);
            }

            ctx.rollback();
            throw e;
        }
        finally
        {
            ctx.closeDBConnections();
        }
        // If no GlobalSecurityDBO exists, the lines come back exactly as read. Otherwise the same
        // list object is modified in place and returned.
        return lines;
    }

    /**
     * This returns the global security settings. A null result leaves the configuration lines
     * unchanged.
     */
    private static GlobalSecurityDBO getGlobalSecurityDBO(ServerContext serverCtx) throws ServiceException
    {
        return GlobalSecurityManager.find(serverCtx);
    }

    private static SSLDBO getSSLDBOByUuid(ServerContext serverCtx, String uuid) throws ServiceException
    {
        return SSLManager.findByUuid(serverCtx, uuid);
    }

    private static KeyStoreDBO getKeyStoreDBOByUuid(ServerContext serverCtx, String uuid) throws ServiceException
    {
        return KeyStoreManager.findByUuid(serverCtx, uuid);
    }
}
