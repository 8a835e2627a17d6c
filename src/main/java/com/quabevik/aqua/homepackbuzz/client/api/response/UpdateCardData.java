/*
 * Jackson fills a card from a JSON object through the setters, one per property of the same name.
 * Properties the JSON lacks leave the String fields null and id 0. UpdateCardDataResponse lets a
 * JSON array of cards be read as one typed list, with contentAs telling Jackson the class of each
 * element.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A card that tells of a new feature or update: text, image, colour, button and action.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateCardData {
	/**
	 * Stays 0 when the JSON has no id, so a card with id 0 looks the same as one without an id.
	 */
	private long id;
	private String title;
	private String description;
	private String imgUrl;
	private String color;
	private String button;
	private String action;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getButton() {
		return button;
	}

	public void setButton(String button) {
		this.button = button;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * The update cards the service has for this client and version.
	 */
	@JsonDeserialize(contentAs = UpdateCardData.class)
	public static class UpdateCardDataResponse extends ArrayList<UpdateCardData> {
		/**
		 * ArrayList is Serializable, so the subclass fixes its own serial version.
		 */
		private static final long serialVersionUID = 1L;
	}
}
