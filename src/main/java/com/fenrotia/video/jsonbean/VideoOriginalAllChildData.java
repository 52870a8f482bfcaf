/*
 * Holds eleven String properties of one child record, each with a getter and setter that store or
 * return the value unchanged. There is no constructor, no initial value and no check, so unset
 * properties read as null and any text is accepted, including for createtime and lasttime.
 */
package com.fenrotia.video.jsonbean;

public class VideoOriginalAllChildData{

	/**
	 * Instances of this class are what VideoOriginalAllData keeps in its data list.
	 */
	private String id;
	private String filename;
	private String createtime;
	private String imageurl;
	private String lasttime;
	private String collecttype;
	private String praisetype;
	private String is_free;
	private String     ischarge;
	private String type;
    /**
     * yun is declared last but its accessors come first; the order of declaration has no effect on
     * behaviour.
     */
    private String yun;

    public String getYun() {
        return yun;
    }

    public void setYun(String yun) {
        this.yun = yun;
    }

    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getLasttime() {
		return lasttime;
	}
	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
	public String getCollecttype() {
		return collecttype;
	}
	public void setCollecttype(String collecttype) {
		this.collecttype = collecttype;
	}
	public String getPraisetype() {
		return praisetype;
	}
	public void setPraisetype(String praisetype) {
		this.praisetype = praisetype;
	}
	public String getIs_free() {
		return is_free;
	}
	public void setIs_free(String is_free) {
		this.is_free = is_free;
	}
	public String getIscharge() {
		return ischarge;
	}
	public void setIscharge(String ischarge) {
		this.ischarge = ischarge;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
	
}
