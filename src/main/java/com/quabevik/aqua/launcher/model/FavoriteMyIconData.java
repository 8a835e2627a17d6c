/*
 * Plain holder for a uri string, a container name and a creation time; the fields are public and
 * nothing checks their values.
 */
package com.quabevik.aqua.launcher.model;

public class FavoriteMyIconData {

    public String uri;
    public String containerName;
    public long dateCreated;

    public String getContainerName() {
        return containerName;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getUri() {
        return uri;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
