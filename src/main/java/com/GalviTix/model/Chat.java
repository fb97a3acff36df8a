package com.GalviTix.model;

/**
 * One chat message of an online game, as the server sends it in a <chat> node.
 */
public class Chat {

	private int id;
	private String name;
	private String msg;
	private String datetime;

	public Chat(int id, String name, String msg, String datetime) {
		this.id = id;
		this.name = name;
		this.msg = msg;
		this.datetime = datetime;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMsg() {
		return msg;
	}

	public String getDatetime() {
		return datetime;
	}
}
