/*
 * Mutable pair of album_id and image_url, both strings, read and set through accessors that do no
 * checks.
 */
package com.ellaro.model;

public class AlbumInfo {

	private String album_id;
	private String image_url;

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
