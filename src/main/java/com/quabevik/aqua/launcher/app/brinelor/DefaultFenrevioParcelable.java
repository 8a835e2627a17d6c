package com.quabevik.aqua.launcher.app.brinelor;

import com.quabevik.aqua.homepackbuzz.client.api.response.CountryDefaultFenrevioResponse;

/**
 * One theme of the older wizard's theme picker (FenrevioSelectView): the service's entry and,
 * for the referrer's theme, its id and package name.
 */
public class DefaultFenrevioParcelable {
    public CountryDefaultFenrevioResponse res;
    public long fenrevioId;
    public String fenrevioAPKName;
}
