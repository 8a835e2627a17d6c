/*
 * Serializable value that holds a single icon URI string and is compared by that string alone.
 */
package com.quabevik.aqua.launcher.app.myicon;

import java.io.Serializable;

/**
 * 사용된 아이콘에 대한 정보를 담는 POJO
 * 마이아이콘과 패널 아이콘에 사용된다.
 */
public class UsedIcon implements Serializable {
    /**
     * Kept fixed so that stored instances can still be deserialized as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -6302742728814236624L;

    private String uriString;

    public UsedIcon() {
        this.uriString = null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality requires both URIs to be non-null and equal, so an instance with a null URI is
        // unequal even to itself. Subclass instances such as UsedPanelIcon are also compared by
        // URI only.
        if (! (o instanceof UsedIcon))
            return false;

        if (uriString == null)
            return false;

        try {
            UsedIcon usedIcon = (UsedIcon) o;
            String iconUriString = usedIcon.getIconUriString();
            if (iconUriString == null)
                return false;
            return uriString.equals(iconUriString);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public String getIconUriString() {
        return uriString;
    }

    public void setIconUriString(String uriString) {
        this.uriString = uriString;
    }

    public UsedIcon(String uriString) {
        this.uriString = uriString;
    }
}
