/*
 * Holds one SSL setting: its uuid and alias, the ids of the keystore and truststore to use,
 * optional server and client certificate aliases, the client authentication mode, and the
 * provider, protocol, cipher group and enabled cipher list. A new instance starts with NEVER,
 * JSSE, SSL_TLS and MEDIUM. The constructor that takes an SSLDBO copies every field, and when
 * FIPSManager reports FIPS mode it then replaces the protocol with TLSv1 and the cipher group with
 * HIGH. The getters and setters only read and write the fields, and toString lists all of them.
 */
package com.brinonix.services.common.ssl.config;

import com.brinonix.services.common.dbo.SSLDBO;

public class SSLConfig {
	
	private String uuid = null;
	private String alias = null;
	
	/**
	 * Ids only; this class does not look up or load the stores they name.
	 */
	private String keyStoreId = null;
	private String trustStoreId = null;

	//Specifically named server certificate when multiple certificates are in store
	private String serverCertAlias = null;
	//Specifically named client certificate when multiple certificates are in store
	private String clientCertAlias = null;
	/**
	 * These defaults hold only for the no-argument constructor; the SSLDBO constructor overwrites
	 * each of them.
	 */
	private SSLDBO.ClientAuth clientAuth = SSLDBO.ClientAuth.NEVER;
	
	private SSLDBO.Provider provider = SSLDBO.Provider.JSSE;
	private SSLDBO.Protocol protocol = SSLDBO.Protocol.SSL_TLS;
	private SSLDBO.CipherGroup cipherSuiteGroup = SSLDBO.CipherGroup.MEDIUM;
	/**
	 * A plain string taken as is; this class neither parses nor checks it.
	 */
	private String enabledCiphers = null;
	
	public SSLConfig() {}
	
	public SSLConfig(SSLDBO sslDBO) {
		setUuid(sslDBO.getUuid());
		setAlias(sslDBO.getAlias());
		setKeyStoreId(sslDBO.getKeyStoreId());
		setTrustStoreId(sslDBO.getTrustStoreId());
		setServerCertAlias(sslDBO.getServerCertAlias());
		setClientCertAlias(sslDBO.getClientCertAlias());
		setClientAuth(sslDBO.getClientAuth());	
		setProvider(sslDBO.getProvider());		 
		setProtocol(sslDBO.getProtocol());	
		// The FIPS check runs after the copy, so the stored protocol is discarded, for example
		// SSL_TLS from the database becomes TLSv1.
		if (FIPSManager.getInstance().isFIPSEnabled()){
			setProtocol(SSLDBO.Protocol.TLSv1);
		}		
		setCipherSuiteGroup(sslDBO.getCipherSuiteGroup());
		// Likewise a MEDIUM group from the database becomes HIGH while FIPS mode is on; when it is
		// off, the database value stays.
		if	(FIPSManager.getInstance().isFIPSEnabled()){
			setCipherSuiteGroup(SSLDBO.CipherGroup.HIGH);
		}		
		setEnabledCiphers(sslDBO.getEnabledCiphers()); 
	}
	
	public String getUuid() {
		return uuid;
	}
	public String getAlias() {
		return alias;
	}
	public String getKeyStoreId() {
		return keyStoreId;
	}
	public String getTrustStoreId() {
		return trustStoreId;
	}
	public String getServerCertAlias() {
		return serverCertAlias;
	}
	public String getClientCertAlias() {
		return clientCertAlias;
	}	
	public SSLDBO.Provider getProvider() {
		return provider;
	}
	public SSLDBO.ClientAuth getClientAuth() {
		return clientAuth;
	}
	public SSLDBO.Protocol getProtocol() {
		return protocol;
	}
	public SSLDBO.CipherGroup getCipherSuiteGroup() {
		return cipherSuiteGroup;
	}
	public String getEnabledCiphers() {
		return enabledCiphers;
	}
	
	public void setUuid(String _uuid) {
		uuid = _uuid;
	}
	public void setAlias(String _alias) {
		alias = _alias;
	}
	public void setKeyStoreId(String _keyStoreId) {
		keyStoreId = _keyStoreId;
	}
	public void setTrustStoreId(String _trustStoreId) {
		trustStoreId = _trustStoreId;
	}
	public void setServerCertAlias(String _serverCertAlias) {
		serverCertAlias = _serverCertAlias;
	}
	public void setClientCertAlias(String _clientCertAlias) {
		clientCertAlias = _clientCertAlias;
	}
	public void setClientAuth(SSLDBO.ClientAuth _clientAuth) {
		clientAuth = _clientAuth;
	}	
	public void setProvider(SSLDBO.Provider _provider) {
		provider = _provider;
	}
	public void setProtocol(SSLDBO.Protocol _protocol) {
		protocol = _protocol;
	}
	public void setCipherSuiteGroup(SSLDBO.CipherGroup _cipherSuiteGroup) {
		cipherSuiteGroup = _cipherSuiteGroup;
	}
	public void setEnabledCiphers(String _enabledCiphers) {
		enabledCiphers = _enabledCiphers;
	}
	
	@Override
	public String toString() {
		// Unlike KeyStore.toString, nothing needs masking, since this class holds no password.
		StringBuilder builder = new StringBuilder("SSL[");
		builder.append("uuid=" + getUuid() + ", ");
		builder.append("keyStoreId=" + getKeyStoreId() + ", ");
		builder.append("trustStoreId=" + getTrustStoreId() + ", ");
		builder.append("alias=" + getAlias() + ", ");
		builder.append("serverCertAlias=" + getServerCertAlias() + ", ");
		builder.append("clientCertAlias=" + getClientCertAlias() + ", ");
		builder.append("clientAuth=" + getClientAuth() + ", ");		
		builder.append("provider=" + getProvider() + ", ");
		builder.append("protocol=" + getProtocol() + ", ");
		builder.append("cipherSuiteGroup=" + getCipherSuiteGroup() + ", ");
		builder.append("enabledCiphers=" + getEnabledCiphers());
		
		return builder.toString();
	}
}
