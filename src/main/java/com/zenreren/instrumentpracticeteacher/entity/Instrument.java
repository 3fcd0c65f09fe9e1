/*
 * Holds one instrument as five text fields, each public and also reachable through getters and
 * setters, which add no checks of their own.
 */
package com.zenreren.instrumentpracticeteacher.entity;

/**
 * One instrument of /instrument/get-list; id is a whole number as text.
 */
public class Instrument {
	public String id;
	public String name;
	public String image_url;
	public String parent_id;
	/**
	 * sort is text, so a String comparison puts "10" before "9"; parse it first to order
	 * numerically.
	 */
	public String sort;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
