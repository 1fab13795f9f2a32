/*
 * Builds a PasswordManagerConfig from stored settings. The global security record supplies the
 * enabled flag and the primary record's id. Each password encryption record names a class that is
 * loaded by reflection, given properties from its environment entries, initialized and registered
 * for validation under the name it reports. With no records, a BfCrypt instance with empty
 * properties is the sole validator and the primary. All reads run as the system user on one
 * ServerContext, which is committed or rolled back and then closed.
 */
package com.brinonix.services.common.security;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.dbo.EnvironmentDBO;
import com.brinonix.services.common.dbo.EnvironmentEntryDBO;
import com.brinonix.services.common.dbo.GlobalSecurityDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.dbo.PasswordEncryptDBO;
import com.brinonix.services.server.api.ServerContext;
import com.brinonix.services.server.manager.EnvironmentEntryManager;
import com.brinonix.services.server.manager.EnvironmentManager;
import com.brinonix.services.server.manager.GlobalSecurityManager;
import com.brinonix.services.server.manager.PasswordEncryptManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordManagerServerConfig {

	private static final Logger log = Logger.getLogger(PasswordManagerServerConfig.class.getName());

	/**
	 * For records A (uuid u1) and B (uuid u2), with global id u2 and encryption enabled, both are
	 * registered and B becomes primary; with no match, or with encryption disabled, the primary
	 * stays null.
	 */
	public PasswordManagerConfig initializeServerConfig() throws Exception {
		Map<String,IPasswordEncryption> validationPEs = new HashMap<String, IPasswordEncryption>();
		IPasswordEncryption primaryPE = null;
		PasswordManagerConfig config = new PasswordManagerConfig();

		// Set by a failed record as well as by an outer error, so a config that is returned can
		// still end in rollback.
		boolean hadError = false;

		ServerContext ctx = new ServerContext();

		try {
			ctx.getAuthContext().becomeSystem();

			GlobalSecurityDBO gsDBO = getGlobalSecurityDBO(ctx);
			String primary_pe_config_id = null;
			// Without a global record no primary id is known, so the loop path leaves the primary
			// null.
			if (gsDBO != null) {
				config.setPassword_encryption_enabled(gsDBO.getPasswordEncryptionEnabled());
				primary_pe_config_id = gsDBO.getPasswordEncryptionConfigId();
			}

			List<PasswordEncryptDBO> passwordEncryptDBOs = getAllPasswordEncryptDBOs(ctx);

			if (passwordEncryptDBOs == null || passwordEncryptDBOs.size() == 0) {
				log.info("There are no password encryption implementations configured.");
				String passwordEncryptClassName = "com.brinonix.services.common.security.BfCrypt";
				if (log.isLoggable(Level.FINE))
					log.log(Level.FINE, "Loading password encrypt implementation: " + passwordEncryptClassName);

				Class<?> passwordEncryptClass = Class.forName(passwordEncryptClassName);
				IPasswordEncryption passwordEncryptImpl = (IPasswordEncryption) passwordEncryptClass.newInstance();
				passwordEncryptImpl.initialize(new Properties(), null);

				validationPEs.put(passwordEncryptImpl.getName(), passwordEncryptImpl);
				config.setValidationPEs(validationPEs);
				// This path sets the primary without checking the enabled flag.
				config.setPrimaryPE(passwordEncryptImpl);
				config.setInitialized(true);
				return config;
			}
			else {
				for (PasswordEncryptDBO passwordEncryptDBO : passwordEncryptDBOs) {
					// Inactive records are only logged; they are still loaded and registered.
					if (!passwordEncryptDBO.getActive() && log.isLoggable(Level.FINE))
						log.log(Level.FINE, "Password encrypt implementation: " + passwordEncryptDBO.getJavaClassName() + " is not active.");

					try {

						String passwordEncryptClassName = passwordEncryptDBO.getJavaClassName();
						if (log.isLoggable(Level.FINE))
							log.log(Level.FINE, "Loading password encrypt implementation: " + passwordEncryptDBO.getJavaClassName());

						Class<?> passwordEncryptClass = Class.forName(passwordEncryptClassName);
						IPasswordEncryption passwordEncryptImpl = (IPasswordEncryption) passwordEncryptClass.newInstance();
						Properties passwordEncryptProps = new Properties();

						String envId = passwordEncryptDBO.getEnvironmentId();
						// Properties stay empty when the environment id, the environment or its
						// uuid is missing; otherwise each entry becomes one property.
						if (envId != null) {
							if (log.isLoggable(Level.FINE))
								log.log(Level.FINE, "Looking for password encrypt environment with ID: " + envId);

							EnvironmentDBO eDBO = EnvironmentManager.findByUuid(ctx,envId);
							if (eDBO != null) {
								String eDBOUuid = eDBO.getUuid();
								if(eDBOUuid != null) {
									List<EnvironmentEntryDBO> entryDBOs = EnvironmentEntryManager.findByEnvironment(ctx, eDBOUuid);
									for (EnvironmentEntryDBO entryDBO : entryDBOs) {
										if (log.isLoggable(Level.FINE))
											log.log(Level.FINE, "Adding the following password encrypt property name = " + entryDBO.getParameterName());
										passwordEncryptProps.setProperty(entryDBO.getParameterName(), entryDBO.getParameterValue());
									}
								}
							}
						}

						passwordEncryptImpl.initialize(passwordEncryptProps, null);
						// When two records' classes report the same name, only the later one stays
						// in the map.
						validationPEs.put(passwordEncryptImpl.getName(), passwordEncryptImpl);

						// If several records match the primary id, the last one wins.
						if (config.isPassword_encryption_enabled() && primary_pe_config_id != null && primary_pe_config_id.equals(passwordEncryptDBO.getUuid())) {
							primaryPE = passwordEncryptImpl;
						}
					} catch (Exception e) {
						MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptConfigInitError");
						if (log.isLoggable(Level.WARNING))
							log.log(Level.WARNING, message.translate(), e);
						hadError = true;
					}
				}

				config.setValidationPEs(validationPEs);
				config.setPrimaryPE(primaryPE);
				config.setInitialized(true);
				return config;
			}

		} catch (Exception e) {
			MessageDBO message = new MessageDBO(MessageDBO.Severity.WARNING, "PWCryptConfigInitError");
			if (log.isLoggable(Level.WARNING))
				log.log(Level.WARNING, message.translate(), e);

			hadError = true;
			throw e;
		} finally {
			// The early return on the default path also commits here.
			if (!hadError)
				ctx.commit();
			else {
				ctx.rollback();
			}

			ctx.closeDBConnections();
		}
	}

	private static List<PasswordEncryptDBO> getAllPasswordEncryptDBOs(ServerContext serverCtx) throws ServiceException {
		return PasswordEncryptManager.findAll(serverCtx);
	}

	private static GlobalSecurityDBO getGlobalSecurityDBO(ServerContext serverCtx) throws ServiceException {
		return GlobalSecurityManager.find(serverCtx);
	}
}
