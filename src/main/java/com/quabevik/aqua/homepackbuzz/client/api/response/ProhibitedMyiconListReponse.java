/*
 * Concrete list type that Jackson can target, with each JSON array element read as a
 * ProhibitedMyicon.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

@JsonDeserialize(contentAs = ProhibitedMyicon.class)
public class ProhibitedMyiconListReponse extends ArrayList<ProhibitedMyicon>{
    private static final long serialVersionUID = 1L;
}
