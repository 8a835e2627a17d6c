/*
 * Fetches the user's private fenrevio count as a MyPrivateFenrevioResponse with a GET on the
 * homepack client API's RestTemplate, for use as a Callable.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import com.quabevik.aqua.homepackbuzz.client.api.response.MyPrivateFenrevioResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;

import java.util.concurrent.Callable;

public final class PrivateFenrevioCountCallable implements Callable<MyPrivateFenrevioResponse> {

    /**
     * The class has no fields, so this single instance can be shared by every caller.
     */
    public static final PrivateFenrevioCountCallable INSTANCE = new PrivateFenrevioCountCallable();

    @Override
    public final MyPrivateFenrevioResponse call() {
        MyPrivateFenrevioResponse response = ((DefaultHomepackbuzzClientApi) LauncherApplication.Companion.getInstance().getHomepackbuzzClient().getApi()).getRestTemplate()
                .getForObject("https:/api/v0/auth/getMyPrivateFenrevioCount", MyPrivateFenrevioResponse.class);
        return response;
    }
}
