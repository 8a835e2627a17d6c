/*
 * Holds the server address and client credentials that a concrete client reads when it builds
 * requests, and turns the address into a base URL for a given scheme. Server settings start as an
 * empty configuration and credentials start as null until set. The string overload wraps its three
 * values in a new credentials object.
 */
package com.quabevik.aqua.homepackbuzz.apps.service.client;

public abstract class AbstractHomepackbuzzAppsServiceClient implements HomepackbuzzAppsServiceClient {

    private ClientCredentials clientCredentials;
    /**
     * Starts non-null, so getServerUrl can read its fields before any configuration is set.
     */
    private ServerConfiguration serverConfiguration = new ServerConfiguration();
    
    @Override
    public ServerConfiguration getServerConfiguration() {
        return serverConfiguration;
    }

    @Override
    public void setServerConfiguration(ServerConfiguration serverConfiguration) {
        this.serverConfiguration = serverConfiguration;
    }
    
    @Override
    public ClientCredentials getClientCredentials() {
        return clientCredentials;
    }

    @Override
    public void setClientCredentials(ClientCredentials clientCredential) {
        this.clientCredentials = clientCredential;
    }
    
    @Override
    public void setClientCredentials(String clientId, String clientSecret, String clientKey) {
        setClientCredentials(new ClientCredentials(clientId, clientSecret, clientKey));
    }
    
    protected String getServerUrl(String scheme) {
        // The check is case-sensitive, so null, "HTTPS" or any other value is rejected before any
        // field is read.
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IllegalArgumentException("scheme must be either 'http' or 'https' !");
        }
        
        String host = serverConfiguration.getHost();
        int httpPort = serverConfiguration.getHttpPort();
        int httpsPort = serverConfiguration.getHttpsPort();
        String contextPath = serverConfiguration.getContextPath();
        StringBuilder url = new StringBuilder();
        url.append(scheme).append("://").append(host);
        if ("http".equals(scheme) && httpPort != -1) {
            url.append(":").append(httpPort);
        } else if ("https".equals(scheme) && httpsPort != -1) {
            url.append(":").append(httpsPort);
        }
        if (contextPath != null && contextPath.length() > 0) {
            url.append("/").append(contextPath);
        }
        
        return url.toString();
    }
}
