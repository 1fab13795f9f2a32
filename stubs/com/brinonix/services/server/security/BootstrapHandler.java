/*
 * Stand-in for the services-layer server (not the real engine): hands a new client its bootstrap
 * file, encrypted with the bootstrap password of the global security settings the server holds.
 */
package com.brinonix.services.server.security;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.api.APIConstants;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.APIRequest;
import com.brinonix.services.common.config.BFClientConf;
import com.brinonix.services.common.dbo.GlobalSecurityDBO;
import com.brinonix.services.common.security.BFBootStrap;
import com.brinonix.services.common.security.EncryptedInfo;
import com.brinonix.services.common.text.TextUtils;
import com.brinonix.services.common.util.Base64;
import com.brinonix.services.server.Main;
import com.brinonix.services.server.dispatch.handler.CommandHandler;
import com.brinonix.services.server.dispatch.handler.ServerSession;
import com.brinonix.services.server.store.ObjectStore;

/**
 * COMMAND_SSL_NEW_CLIENT: the file the new client asks for (only its bfclient.conf, made from this
 * server's address and the global security settings: the stand-in holds no certificate files) goes
 * out of band, Base64 text of the bytes BFBootStrap encrypts with the bootstrap password.
 */
public class BootstrapHandler implements CommandHandler {
	private final Main server;

	public BootstrapHandler(Main server) {
		this.server = server;
	}

	@Override
	public Map<String, Object> handle(ServerSession session, APIRequest req) throws ServiceException {
		if (req.getCommand() != APIConstants.COMMAND_SSL_NEW_CLIENT) {
			return null;
		}
		APIConstants.Bootstrapfile type = APIConstants.Bootstrapfile.fromObject(req.get(APIConstants.KEY_BOOTSTRAP_ENUM));
		if (type == null) {
			throw APIException.missing(APIConstants.KEY_BOOTSTRAP_ENUM);
		}
		if (type != APIConstants.Bootstrapfile.BFCLIENT_CONF) {
			throw APIException.noRows("Bootstrapfile", type.name());
		}
		ObjectStore store = ObjectStore.of(server);
		List<GlobalSecurityDBO> settings = (store != null) ? store.list(GlobalSecurityDBO.class) : null;
		GlobalSecurityDBO gs = (settings == null || settings.isEmpty()) ? null : settings.get(0);
		if (gs == null || TextUtils.isEmpty(gs.getBootStrapPassword())) {
			throw new APIException("BootStrapPasswordNotSet");
		}
		String conf = "bf_services_hostname=127.0.0.1\n"
				+ "bf_services_tcp_port=" + server.getPort() + "\n"
				+ "bf_pw_crypt_enabled=" + gs.getPasswordEncryptionEnabled() + "\n"
				+ "bf_fips_enabled=" + gs.getFIPSEnabled() + "\n";
		byte[] data;
		try {
			BFBootStrap bstrap = new BFBootStrap();
			bstrap.setSecretBootStrapKey(gs.getBootStrapPassword());
			EncryptedInfo info = bstrap.encrypt(conf.getBytes(StandardCharsets.UTF_8));
			data = Base64.base64Encode(info.getEncryptedBytes());
		} catch (Exception e) {
			throw APIException.unexpected(e);
		}
		Map<String, Object> resp = new HashMap<>();
		resp.put(APIConstants.KEY_FILE_ORIG_FILENAME, BFClientConf.BFCLIENT_CONF);
		resp.put(APIConstants.KEY_FILE_SIZE, data.length);
		session.sendAfterResponse(data);
		return resp;
	}
}
