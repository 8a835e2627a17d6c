package com.quabevik.aqua.homepackbuzz.client.api.response;

import app.util2.c_2;

import java.util.ArrayList;

/**
 * Subclassing ArrayList<ProhibitedMyicon> keeps the element type visible at runtime despite
 * erasure.
 */
@c_2(contentAs = ProhibitedMyicon.class)
public class ProhibitedMyiconListReponse extends ArrayList<ProhibitedMyicon>{
    private static final long serialVersionUID = 1L;
}
