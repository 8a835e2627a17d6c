/*
 * Jackson binds the id, the creator and three lists through the setters, and ignores other JSON
 * fields. The lists hold screenshots, my-icons and animated my-icons, each in its own response
 * type, and any of them stays null when the answer lacks it.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * A fenrevio with its creator, screenshots and icons, as getDetailedFenrevio answers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailedFenrevioResponse {
	/**
	 * A primitive, so a missing id reads as 0 rather than null.
	 */
	private long id;
	/**
	 * Stays null when the answer has no creator.
	 */
	private UserResponse creator;
	private List<FenrevioTimelineScreenshotResponse> screenshots;
	/**
	 * Still and animated icons come in separate lists, so code that wants every icon must read
	 * both.
	 */
	private List<MyIconResponse> myicons;
	private List<AnimatedMyIconResponse> animatedMyicons;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public UserResponse getCreator() {
		return creator;
	}

	public void setCreator(UserResponse creator) {
		this.creator = creator;
	}

	public List<FenrevioTimelineScreenshotResponse> getScreenshots() {
		return screenshots;
	}

	public void setScreenshots(List<FenrevioTimelineScreenshotResponse> screenshots) {
		this.screenshots = screenshots;
	}

	public List<MyIconResponse> getMyicons() {
		return myicons;
	}

	public void setMyicons(List<MyIconResponse> myicons) {
		this.myicons = myicons;
	}

	public List<AnimatedMyIconResponse> getAnimatedMyicons() {
		return animatedMyicons;
	}

	public void setAnimatedMyicons(List<AnimatedMyIconResponse> animatedMyicons) {
		this.animatedMyicons = animatedMyicons;
	}
}
