package com.zenreren.instrumentpracticeteacher.entity;

/**
 * One banner advertisement: its image and the page it opens.
 */
public class SquareAdv {
	/**
	 * Both values are null until set: image_url is what is drawn, url the page it opens.
	 */
	private String image_url;
	private String url;

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
