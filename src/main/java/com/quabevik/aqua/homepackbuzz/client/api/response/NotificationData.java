/*
 * Data holder that Jackson fills from a notification payload through its setters, with the getters
 * returning the same values unchanged. Unknown JSON properties are ignored, so extra fields in the
 * payload don't fail deserialization.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.net.URI;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationData {
    /**
     * Known values for the type field.
     */
    public static final int TYPE_NOTICE = 0;
    public static final int TYPE_ADVERTISE = 1;

    private int id;
    /**
     * Starts as TYPE_NOTICE, so a payload with no type property reads as a notice; a missing id
     * stays 0.
     */
    private int type = TYPE_NOTICE;
    private String ticker;

    private String title;
    private String text;
    private String imgMore;
    private String titleMore;
    private String textMore;

    /**
     * Jackson reads when from a numeric millisecond timestamp or a standard date string; icon and
     * link are bound from strings into URI.
     */
    private Date when;
    private URI icon;
    private URI link;

    public URI getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getImgMore() {
        return imgMore;
    }

    public URI getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public String getTextMore() {
        return textMore;
    }

    public String getTicker() {
        return ticker;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleMore() {
        return titleMore;
    }

    public int getType() {
        return type;
    }

    public Date getWhen() {
        return when;
    }

    public void setIcon(URI icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgMore(String imgMore) {
        this.imgMore = imgMore;
    }

    public void setLink(URI link) {
        this.link = link;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextMore(String textMore) {
        this.textMore = textMore;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleMore(String titleMore) {
        this.titleMore = titleMore;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWhen(Date when) {
        this.when = when;
    }

}
