/*
 * Rewrites referrer query strings between key styles. toUtmQuery maps custom keys into the
 * utm_term and utm_content values TermSourceParser reads, and toBuzzQuery renames utm_term to the
 * utm_buzz key BuzzSourceParser reads. Both rebuild the string from the parsed map.
 */
package app.referrer;

import android.text.TextUtils;

import ads.banner.MiscUtils;
import app.login.LoginUtils;
import logging.ErrorLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ReferrerQueryConverter {
    /**
     * Rewrites the keys email, fenrevio_packagename, fenrevio and id into utm_term and
     * utm_content, then joins the map back into a query string.
     */
    public final String toUtmQuery(String referrer) {
        Map<String, String> ref = LoginUtils.Companion.parseReferrer(referrer);

        LoginUtils.Companion.parseQueryInto("utm_content", ref);
        String value;

        if ((value = ref.get("email")) != null)
            ref.put("utm_term", "email_" + value);

        // Runs after the email rule, so fenrevio_packagename wins when both are present.
        if ((value = ref.get("fenrevio_packagename")) != null)
            ref.put("utm_term", "hpkapk_" + value);

        // only for utm_content=value
        if ((value = ref.get("fenrevio")) != null) {
            // fenrevio takes precedence over id.
            ref.put("utm_content", "fenrevio_" + value);
        } else if ((value = ref.get("id")) != null) {
            ref.put("utm_content", "fenrevio_" + value);
        }

        // Removing the source keys keeps them out of the rebuilt string, leaving the rewritten utm
        // entries and any untouched keys.
        ref.remove("email");
        ref.remove("fenrevio");
        ref.remove("fenrevio_packagename");
        ref.remove("id");

        String newReferrer = "";
        // Entries follow the map's iteration order. Keys are not encoded, while values are
        // URL-encoded as UTF-8, so a space becomes "+". An "&" goes before each entry once the
        // string is non-empty.
        for (String key : ref.keySet()) {
            if (!TextUtils.isEmpty(newReferrer)) {
                newReferrer = MiscUtils.concat(newReferrer, "&");
            }

            value = ref.get(key);
            if (value != null) {
                try {
                    newReferrer += (key + "=" + URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    ErrorLogger.logException(e);
                }
            }
        }

        return newReferrer;
    }



    public final String toBuzzQuery(String referrer) {
        Map<String, String> ref = LoginUtils.Companion.parseReferrer(referrer);

        String value;

        // E.g. "utm_term=hpkapk_com.ex" becomes "utm_buzz=hpkapk_com.ex", which BuzzSourceParser
        // reads as package com.ex.
        if ((value = ref.get("utm_term")) != null)
            ref.put("utm_buzz", value);

        if ((value = ref.get("utm_term")) != null)
            ref.put("utm_buzz", value);

        ref.remove("utm_term");

        String newReferrer = "";
        for (String key : ref.keySet()) {
            if (!TextUtils.isEmpty(newReferrer)) {
                newReferrer = MiscUtils.concat(newReferrer, "&");
            }
            value = ref.get(key);
            if (value != null) {
                try {
                    newReferrer += (key + "=" + URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    ErrorLogger.logException(e);
                }
            }
        }

        return newReferrer;
    }
}
