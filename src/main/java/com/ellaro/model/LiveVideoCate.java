package com.ellaro.model;

import java.util.ArrayList;

/**
 * A video category block of the recommend page: its id, its name, its lives and its videos.
 */
public class LiveVideoCate {

	private String id;
	private String name;
	private ArrayList<User> lives;
	private ArrayList<User> videos;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<User> getLives() {
		return lives;
	}

	public ArrayList<User> getVideos() {
		return videos;
	}
}
