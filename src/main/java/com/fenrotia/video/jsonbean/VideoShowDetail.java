/*
 * Holds twenty String properties of one item and a url list of QualityUrl, each with a plain
 * getter and setter. Many names match those in VideoLiveData, such as title, place, livetime, pic
 * and endtime. Of the two classes, only this one has payView, payDownload, download_price,
 * view_price, member_id and voteflg. All values stay text and start null, and nothing is computed
 * or checked.
 */
package com.fenrotia.video.jsonbean;

import java.util.List;

public class VideoShowDetail{
	private String payView;
	private String payDownload;
	private String download_price;
	private String member_id;
	private List<QualityUrl> url;//播放地址
	public String getPayView() {
		return payView;
	}
	public void setPayView(String payView) {
		this.payView = payView;
	}
	public String getPayDownload() {
		return payDownload;
	}
	public void setPayDownload(String payDownload) {
		this.payDownload = payDownload;
	}
	public String getDownload_price() {
		return download_price;
	}
	public void setDownload_price(String download_price) {
		this.download_price = download_price;
	}
	/**
	 * These fields are declared after the first accessors, and collecttype and praisetype come
	 * further down still. Placement does not matter to Java, so the fields can be regrouped
	 * freely.
	 */
	private String id;
	private String title;
	private String place;
	private String lasttime;
	private String is_free;
	private String view_price;
	private String livetime;
	private String pic;
	private String ischarge;
	private String content;
	private String state;
	private String category_id;
	private String endtime;

	/**
	 * voteflg is the only field whose setter is written before its getter, at the end of the
	 * class; both simply store or return the value.
	 */
	private String voteflg;
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getLasttime() {
		return lasttime;
	}
	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
	public String getIs_free() {
		return is_free;
	}
	public void setIs_free(String is_free) {
		this.is_free = is_free;
	}
	public String getView_price() {
		return view_price;
	}
	public void setView_price(String view_price) {
		this.view_price = view_price;
	}
	public String getLivetime() {
		return livetime;
	}
	public void setLivetime(String livetime) {
		this.livetime = livetime;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getIscharge() {
		return ischarge;
	}
	public void setIscharge(String ischarge) {
		this.ischarge = ischarge;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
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
	private String collecttype;
	private String praisetype;

    /**
     * getUrl returns the stored list itself, and setUrl keeps the caller's list without copying
     * it, so both sides share one list.
     */
    public List<QualityUrl> getUrl() {
        return url;
    }

    public void setUrl(List<QualityUrl> url) {
        this.url = url;
    }
	public void setVoteflg(String voteflg) {
		this.voteflg = voteflg;
	}
	public String getVoteflg() {
		return voteflg;
	}
}
