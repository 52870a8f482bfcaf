/*
 * Holds fifteen String properties of one item, each with a getter and setter that only store or
 * return the field. Field declarations are spread through the class: ischarge, endtime, state and
 * feature_time are declared after the methods that use them. Java allows this because a field is
 * visible across the whole class body.
 */
package com.fenrotia.video.jsonbean;

public class VideoLiveData{
	
	private String id;
	private String title;
	private String lasttime;
	private String livetime;
	private String pic;
	private String place;
	private String praisetype;
	private String collecttype;
	private String is_free;
	private String description;
    private String category_id;
	/**
	 * Accessors are not grouped with their fields. Most setters come first and their getters
	 * follow, while description, category_id and feature_time have their pairs written apart from
	 * the rest.
	 */
	public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setIscharge(String ischarge) {
		this.ischarge = ischarge;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

    public void setState(String state) {
        this.state = state;
    }

    public void setLivetime(String livetime) {
		this.livetime = livetime;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public void setPraisetype(String praisetype) {
		this.praisetype = praisetype;
	}
	public void setCollecttype(String collecttype) {
		this.collecttype = collecttype;
	}
	public void setIs_free(String is_free) {
		this.is_free = is_free;
	}
	public String getIscharge() {
		return ischarge;
	}
	public String getEndtime() {
		return endtime;
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getLasttime() {
		return lasttime;
	}

	public String getState() {
		return state;
	}

	public String getLivetime() {
		return livetime;
	}
	public String getPic() {
		return pic;
	}
	public String getPlace() {
		return place;
	}
	public String getPraisetype() {
		return praisetype;
	}
	public String getCollecttype() {
		return collecttype;
	}
	public String getIs_free() {
		return is_free;
	}

	/**
	 * These three fields back accessors written above, so moving or deleting them here breaks
	 * those accessors at compile time.
	 */
	private String    ischarge;
    private String endtime;
	private String state;

	public String getFeature_time() {
		return feature_time;
	}

	public void setFeature_time(String feature_time) {
		this.feature_time = feature_time;
	}

	/**
	 * Backs getFeature_time and setFeature_time just above, and stays null until the setter runs.
	 */
	private String feature_time;
}
