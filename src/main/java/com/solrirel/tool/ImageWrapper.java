/*
 * Plain mutable holder for one wall item, filled through its setters and read back through its
 * getters, with no parsing or checking.
 */
package com.solrirel.tool;

/**
 * One picture item of a wall, as the server sends it. All values are kept as strings.
 */
public class ImageWrapper {
	/**
	 * Every field stays null until it is set. The id is handled as a string, such as "5029" in the
	 * tests.
	 */
	private String id;
	private String title;
	private String album_id;
	private String pic_url_x;
	private String pic_url_d;
	private String brand_name;
	/**
	 * Kept as text, so callers that compare prices, like the search test's limit of 200, must
	 * parse it themselves, and a non-numeric value would throw there.
	 */
	private String price;
	/**
	 * Width and height, and their new_ counterparts, are strings too and need parsing before any
	 * arithmetic.
	 */
	private String width;
	private String height;
	private String new_width;
	private String new_height;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getAlbum_id() { return album_id; }
	public void setAlbum_id(String album_id) { this.album_id = album_id; }
	public String getPic_url_x() { return pic_url_x; }
	public void setPic_url_x(String pic_url_x) { this.pic_url_x = pic_url_x; }
	public String getPic_url_d() { return pic_url_d; }
	public void setPic_url_d(String pic_url_d) { this.pic_url_d = pic_url_d; }
	public String getBrand_name() { return brand_name; }
	public void setBrand_name(String brand_name) { this.brand_name = brand_name; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getWidth() { return width; }
	public void setWidth(String width) { this.width = width; }
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getNew_width() { return new_width; }
	public void setNew_width(String new_width) { this.new_width = new_width; }
	public String getNew_height() { return new_height; }
	public void setNew_height(String new_height) { this.new_height = new_height; }
}
