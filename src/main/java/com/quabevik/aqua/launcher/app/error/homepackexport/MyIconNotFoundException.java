/*
 * Unchecked exception for an icon that cannot be found; its message is the icon URI prefixed with
 * "icon uri is ".
 */
package com.quabevik.aqua.launcher.app.error.homepackexport;

import ads.banner.MiscUtils;

public class MyIconNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MyIconNotFoundException(String iconUri) {
        super(MiscUtils.concat("icon uri is ", iconUri));
    }

}
