/*
 * Carries one diary entry's fields through plain getters and setters, with no checks or
 * conversions. Any value set is returned exactly as given. The fields are package-private, so
 * other classes in com.lorvivan can read and write them without the accessors.
 */
package com.lorvivan;

/**
 * One diary row of table_diary. type is the id of its book; photos holds the picture names joined
 * by MyDatabaseUtil.MY_SPRITER. temp_index is only set in memory (position in a shown list).
 */
public class DiaryInfo {
	/**
	 * Until a setter runs, the Java defaults hold: 0 for id, type, date, text_size and temp_index,
	 * and null for every String field. Readers of title, tag, weather, emotion, content, photos,
	 * paper or color therefore have to handle null.
	 */
	int id;
	int type;
	String title;
	long date;
	String tag;
	String weather;
	String emotion;
	String content;
	String photos;
	String paper;
	/**
	 * color is kept as a String and text_size as an int, and both are passed through unchanged.
	 */
	String color;
	int text_size;
	int temp_index;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public String getPaper() {
		return paper;
	}

	public void setPaper(String paper) {
		this.paper = paper;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getText_size() {
		return text_size;
	}

	public void setText_size(int text_size) {
		this.text_size = text_size;
	}

	public int getTemp_index() {
		return temp_index;
	}

	public void setTemp_index(int temp_index) {
		this.temp_index = temp_index;
	}
}
