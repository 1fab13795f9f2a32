/*
 * Holds the SSL settings of one configuration: identifiers, certificate aliases, client
 * authentication, provider, protocol and cipher choices. The no-argument constructor keeps the
 * field defaults. The SSLDBO constructor copies every value from the record, then asks a FIPS
 * controller whether FIPS mode is on; if it is, TLSv1 and the HIGH cipher group replace the
 * record's values. The controller is the client one, or on the server one loaded by class name
 * through reflection, chosen the same way key store configuration is.
 */
package com.brinonix.services.common.ssl.config;

import com.brinonix.services.client.ssl.config.ClientFIPSController;
import com.brinonix.services.common.dbo.SSLDBO;
import com.brinonix.services.common.security.PasswordManager;

import java.lang.reflect.InvocationTargetException;

import javax.net.ssl.SSLException;

public class SSLConfig {
    private static final String SERVER_FIPS_CONTROLLER = "com.brinonix.services.server.ssl.config.ServerFIPSController";

    private String uuid = null;

    private String alias = null;

    private String keyStoreId = null;

    private String trustStoreId = null;

    private String serverCertAlias = null;

    private String clientCertAlias = null;

    /**
     * Only the no-argument constructor keeps these defaults. The SSLDBO constructor overwrites
     * them with the record's values, including nulls.
     */
    private SSLDBO.ClientAuth clientAuth = SSLDBO.ClientAuth.NEVER;

    private SSLDBO.Provider provider = SSLDBO.Provider.JSSE;

    private SSLDBO.Protocol protocol = SSLDBO.Protocol.SSL_TLS;

    private SSLDBO.CipherGroup cipherSuiteGroup = SSLDBO.CipherGroup.MEDIUM;

    private String enabledCiphers = null;

    public SSLConfig() {
    }

    /**
     * Throws SSLException when the FIPS check fails, and a RuntimeException when the server
     * controller cannot be obtained.
     */
    public SSLConfig(final SSLDBO sslDBO) throws SSLException {
        setUuid(sslDBO.getUuid());
        setAlias(sslDBO.getAlias());
        setKeyStoreId(sslDBO.getKeyStoreId());
        setTrustStoreId(sslDBO.getTrustStoreId());
        setServerCertAlias(sslDBO.getServerCertAlias());
        setClientCertAlias(sslDBO.getClientCertAlias());
        setClientAuth(sslDBO.getClientAuth());
        setProvider(sslDBO.getProvider());
        setProtocol(sslDBO.getProtocol());
        setCipherSuiteGroup(sslDBO.getCipherSuiteGroup());
        setEnabledCiphers(sslDBO.getEnabledCiphers());

        // The check runs after all copying, so the FIPS values override the record's protocol and
        // cipher group. enabledCiphers stays as copied.
        if (getFIPSController().isFIPSEnabled()) {
            setProtocol(SSLDBO.Protocol.TLSv1);
            setCipherSuiteGroup(SSLDBO.CipherGroup.HIGH);
        }
    }

    private static FIPSController getFIPSController() {
        // PasswordManager.isServer picks the side, and the controller is looked up again on every
        // SSLDBO construction.
        return PasswordManager.isServer() ? getServerFIPSController() : ClientFIPSController
                .getInstance();
    }

    private static FIPSController getServerFIPSController() {
        try {
            // Loads the server controller by name and calls its static no-argument getInstance, so
            // a missing class fails only at run time.
            return (FIPSController) Class.forName(SERVER_FIPS_CONTROLLER).getMethod("getInstance")
                    .invoke(null);
        } catch (RuntimeException re) {
            throw re;
        } catch (InvocationTargetException ite) {
            // Causes thrown inside getInstance are unwrapped: runtime exceptions pass through, and
            // checked ones are wrapped in RuntimeException because this method declares no checked
            // exceptions.
            Throwable e = ite.getCause();

            if (e == null) {
                throw new RuntimeException(ite);
            }

            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }

            throw new RuntimeException(e);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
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

    public void setUuid(final String _uuid) {
        uuid = _uuid;
    }

    public void setAlias(final String _alias) {
        alias = _alias;
    }

    public void setKeyStoreId(final String _keyStoreId) {
        keyStoreId = _keyStoreId;
    }

    public void setTrustStoreId(final String _trustStoreId) {
        trustStoreId = _trustStoreId;
    }

    public void setServerCertAlias(final String _serverCertAlias) {
        serverCertAlias = _serverCertAlias;
    }

    public void setClientCertAlias(final String _clientCertAlias) {
        clientCertAlias = _clientCertAlias;
    }

    public void setClientAuth(final SSLDBO.ClientAuth _clientAuth) {
        clientAuth = _clientAuth;
    }

    public void setProvider(final SSLDBO.Provider _provider) {
        provider = _provider;
    }

    public void setProtocol(final SSLDBO.Protocol _protocol) {
        protocol = _protocol;
    }

    public void setCipherSuiteGroup(final SSLDBO.CipherGroup _cipherSuiteGroup) {
        cipherSuiteGroup = _cipherSuiteGroup;
    }

    public void setEnabledCiphers(final String _enabledCiphers) {
        enabledCiphers = _enabledCiphers;
    }

    @Override
    public String toString() {
        // Builds one line that names every field for logging, with null fields printed as "null".
        final StringBuilder builder = new StringBuilder("SSL[");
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
