package com.quabevik.aqua.homepackbuzz.apps.service.client;

import android.util.Base64;

/**
 * Implementation of HomepackbuzzAppsServiceApi for Android Client Environment
 * 
 */
public class AppsServiceClient extends RestTemplateHomepackbuzzAppsServiceClient {
    
    /**
     * The server configuration and credentials are passed unchanged to the RestTemplate-based
     * client.
     */
    public AppsServiceClient(ServerConfiguration serverConfiguration, ClientCredentials clientCredentials) {
        super(serverConfiguration, clientCredentials);
    }
    
    /**
     * Supplies the platform Base64 encoder used for the Basic Authorization header, on one line (a header value
     * holds no line break).
     */
    @Override
    protected String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
    
}
