/*
 * Holds the details of one record as private String properties, plus three lists: eimgs of
 * EquipData, etitle of the nested EtitleEntity, and url of QualityUrl. Each property has a getter
 * and setter that store or return the value directly, with no parsing, so values such as
 * view_price, download_price and duration remain text. Nothing is initialised, so every property
 * and list is null until set. Field declarations are split into three groups between the
 * accessors, which Java permits because fields are visible throughout the class.
 */
package com.fenrotia.video.jsonbean;

import java.util.List;

public class VideoOriginalDetail
{
    /**
     * payView and payDownload are kept as strings that this class never interprets, so whatever
     * their values mean is decided by the code that reads them.
     */
    private String payView;

    public String getPayView()
    {
        return payView;
    }

    public void setPayView(String payView)
    {
        this.payView = payView;
    }

    public String getDownload_price()
    {
        return download_price;
    }

    public void setDownload_price(String download_price)
    {
        this.download_price = download_price;
    }

    public String getPayDownload()
    {
        return payDownload;
    }

    public void setPayDownload(String payDownload)
    {
        this.payDownload = payDownload;
    }

    /**
     * These four fields back the accessors just above and below; Java resolves them wherever in
     * the class they are declared.
     */
    private String download_price;
    private String payDownload;
    private String member_id;
    private String duration;

    public String getMember_id()
    {
        return member_id;
    }

    public void setMember_id(String member_id)
    {
        this.member_id = member_id;
    }

    public String getDuration()
    {
        return duration;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    private String category_id;
    private String createtime;
    private String id;
    private String filename;
    private String classname;
    private String lasttime;
    private String is_free;
    private String view_price;
    private String imageurl;
    private String ischarge;
    private String content;
    private String collecttype;
    private String praisetype;
    /**
     * The three list setters keep the caller's list as given rather than copying it, and the
     * getters return that same list, so edits made through either reference are shared.
     */
    private List<EquipData> eimgs;
    private List<EtitleEntity> etitle;
    private List<QualityUrl> url;//播放地址
    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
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

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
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

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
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

    public List<EquipData> getEimgs() {
        return eimgs;
    }

    public void setEimgs(List<EquipData> eimgs) {
        this.eimgs = eimgs;
    }

    public List<EtitleEntity> getEtitle() {
        return etitle;
    }

    public void setEtitle(List<EtitleEntity> etitle) {
        this.etitle = etitle;
    }

    public List<QualityUrl> getUrl() {
        return url;
    }

    public void setUrl(List<QualityUrl> url) {
        this.url = url;
    }

    /**
     * This is a static nested class, so it can be created on its own as new
     * VideoOriginalDetail.EtitleEntity() without an outer instance. It holds a single name string.
     */
    public static class EtitleEntity {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
