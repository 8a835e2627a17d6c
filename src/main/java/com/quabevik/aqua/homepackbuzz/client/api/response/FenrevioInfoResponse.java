/*
 * A JSON-bound record pairing an id with a creation Date. Unknown properties are skipped.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FenrevioInfoResponse {

    /**
     * Boxed, so getFenrevioId throws NullPointerException when no id was set.
     */
    private Long fenrevioId;
    private Date createdDate;

    public void setFenrevioId(long fenrevioId) {
        this.fenrevioId = fenrevioId;
    }

    public long getFenrevioId() {
        return fenrevioId;
    }

    /**
     * The accessors are named dateCreated, so that is the bean property and JSON key, even though
     * the field is createdDate.
     */
    public void setDateCreated(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getDateCreated() {
        return createdDate;
    }

}
