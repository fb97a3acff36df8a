package com.GalviTix.model;

/**
 * One row of a language spinner: its text, a description under it and the name of its drawable
 * (null for none).
 */
public class Item {

	private String item;
	private String description;
	private String image;

	public Item(String item, String description, String image) {
		this.item = item;
		this.description = description;
		this.image = image;
	}

	public String getItem() {
		return item;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}
}
