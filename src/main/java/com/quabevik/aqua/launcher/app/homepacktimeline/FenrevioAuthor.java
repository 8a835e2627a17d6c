package com.quabevik.aqua.launcher.app.homepacktimeline;

/**
 * Plain holder for a fenrevio creator's profile fields. The photo URL also tells a photo load
 * whether a recycled row still shows this author.
 */
public class FenrevioAuthor {
    private String photoUrl;
    private String fullName;
    private String homepageUrl;
    private String userName;

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setFullName(String name) {
        this.fullName = name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
