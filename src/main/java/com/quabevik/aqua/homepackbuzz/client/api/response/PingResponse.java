/*
 * Bean holding a ping reply's alive flag, message URL and checkService flag, each set and read
 * through plain accessors.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

public class PingResponse {
    /**
     * Both booleans stay false and messageUrl stays null when their setters are never called.
     */
    private boolean alive;
    private String messageUrl;
    private boolean checkService;

    public String getMessageUrl() {
        return messageUrl;
    }

    public boolean isAlive() {
        return alive;
    }

    public boolean isCheckService() {
        return checkService;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public void setCheckService(boolean checkService) {
        this.checkService = checkService;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

}
