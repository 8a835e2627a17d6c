/*
 * Extends the service API with accessors for where the server is and which credentials to send,
 * and defines the two value types they use. ServerConfiguration is a mutable holder of a host,
 * optional HTTP and HTTPS ports and an optional context path. Its shorter constructors delegate to
 * the four-argument one, passing -1 for missing ports and null for the path. ClientCredentials is
 * immutable: the id, secret and key are fixed at construction and may be null.
 */
package com.quabevik.aqua.homepackbuzz.apps.service.client;

import com.quabevik.aqua.homepackbuzz.apps.service.HomepackbuzzAppsServiceApi;

/**
 * Interface of HomepackbuzzAppsServiceClient
 * 
 */
public interface HomepackbuzzAppsServiceClient extends HomepackbuzzAppsServiceApi {
    
    ServerConfiguration getServerConfiguration();
    
    void setServerConfiguration(ServerConfiguration serverConfiguration);
    
    ClientCredentials getClientCredentials();
    
    void setClientCredentials(ClientCredentials clientCredentials);
    
    void setClientCredentials(String clientId, String clientSecret, String clientKey);
    
    public static class ServerConfiguration {
        private String host;
        /**
         * -1 marks a port as unset, and the URL builder then leaves the port out so the scheme
         * default applies.
         */
        private int httpPort = -1;
        private int httpsPort = -1;
        private String contextPath;
        
        public ServerConfiguration() {
        }
        
        /**
         * Assigns through the setters, so a subclass that overrides them also sees the constructor
         * values.
         */
        public ServerConfiguration(String host, int httpPort, int httpsPort, String contextPath) {
            setHost(host);
            setHttpPort(httpPort);
            setHttpsPort(httpsPort);
            setContextPath(contextPath);
        }

        public ServerConfiguration(String host) {
            this(host, -1, -1, null);
        }
        
        public ServerConfiguration(String host, int httpPort, int httpsPort) {
            this(host, httpPort, httpsPort, null);
        }
        
        public String getHost() {
            return host;
        }
        public void setHost(String host) {
            this.host = host;
        }
        
        public int getHttpPort() {
            return httpPort;
        }
        public void setHttpPort(int httpPort) {
            this.httpPort = httpPort;
        }
        
        public int getHttpsPort() {
            return httpsPort;
        }
        public void setHttpsPort(int httpsPort) {
            this.httpsPort = httpsPort;
        }
        
        public String getContextPath() {
            return contextPath;
        }
        public void setContextPath(String contextPath) {
            this.contextPath = contextPath;
        }
    }
    
    public static class ClientCredentials {
        /**
         * The fields are final and have no setters. To change credentials, a caller builds a new
         * instance and passes it to setClientCredentials.
         */
        private final String clientId;
        private final String clientSecret;
        private final String clientKey;
        
        public ClientCredentials(String clientId, String clientSecret, String clientKey) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.clientKey = clientKey;
        }

        public String getClientId() {
            return clientId;
        }
        
        public String getClientSecret() {
            return clientSecret;
        }
        
        public String getClientKey() {
            return clientKey;
        }
    }
    
}
