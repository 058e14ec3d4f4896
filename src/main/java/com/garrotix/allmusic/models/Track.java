/*
 * Carries one track's data between the screens, the player and the downloader. It is a plain bean
 * that is also Parcelable, so single tracks and lists of them fit into intent extras. The private
 * constructor and writeToParcel must read and write the same fields in the same order, and that is
 * the rule to keep when a field is added.
 */
package com.garrotix.allmusic.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A track of the catalogue or of the playlist; id is the playlist row's _id, remote_id the API's.
 */
public class Track implements Parcelable {
	private int id;
	private int remote_id;
	private String title;
	private String artist;
	private int countLike;
	private String lyric;
	private String thumb;
	private String path;
	private String downloadable;
	private String download_url;
	private String extension;
	/**
	 * A UI selection mark that travels in a Parcel with the rest of the track.
	 */
	private boolean selected;

	public Track() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a field added to one side but not the other
	 * shifts every field after it.
	 */
	private Track(Parcel in) {
		id = in.readInt();
		remote_id = in.readInt();
		title = in.readString();
		artist = in.readString();
		countLike = in.readInt();
		lyric = in.readString();
		thumb = in.readString();
		path = in.readString();
		downloadable = in.readString();
		download_url = in.readString();
		extension = in.readString();
		// The boolean travels as an int: 1 for true, 0 for false.
		selected = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(remote_id);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeInt(countLike);
		dest.writeString(lyric);
		dest.writeString(thumb);
		dest.writeString(path);
		dest.writeString(downloadable);
		dest.writeString(download_url);
		dest.writeString(extension);
		dest.writeInt(selected ? 1 : 0);
	}

	@Override
	public int describeContents() {
		// 0 because a Track holds no file descriptors.
		return 0;
	}

	/**
	 * Required by Parcelable; getParcelableArrayListExtra and getParcelableExtra use it to rebuild
	 * tracks.
	 */
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		// Returns an array of the given size filled with nulls.
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRemote_id() {
		return remote_id;
	}

	public void setRemote_id(int remote_id) {
		this.remote_id = remote_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public int getCountLike() {
		return countLike;
	}

	public void setCountLike(int countLike) {
		this.countLike = countLike;
	}

	public String getLyric() {
		return lyric;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDownloadable() {
		return downloadable;
	}

	public void setDownloadable(String downloadable) {
		this.downloadable = downloadable;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
