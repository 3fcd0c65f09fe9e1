/*
 * Wraps a single picture address; being Serializable, a list of them can travel in a Bundle or
 * Intent extra.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

/**
 * One picture of a work.
 */
public class ImageUrl implements Serializable {
	private String image_url;

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
