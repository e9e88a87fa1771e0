/*
 * Plain data holder for one selectable tune: its media store id, title, artist, album and playable
 * URI. The id is -1 until it is set. toString returns the title, so list widgets that show the
 * object display its name.
 */
package com.brivetec.obsidiansoft.passtheparcel.utils;

import android.net.Uri;

public class Track {

	private long id=-1;
	private String title;
	private String artist;
	private String album;
    private Uri uri;
    public Uri getUri() {
        return uri;
    }
	public Track() {
        this.id = -1;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setUri(Uri uri) {
        this.uri = uri;
    }
	public void setArtist(String artist) {
		this.artist = artist;
	}
    public String getTitle() {
        return title;
    }
	public void setAlbum(String album) {
		this.album = album;
	}
    public long getId() {
        return id;
    }
    public void setTitle(String title) {
        this.title = title;
    }
	@Override
	public String toString() {
		return title;
	}

}
