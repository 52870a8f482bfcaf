/*
 * Pairs a single isAllOrder string with a list of GetorderData entries. getData returns the stored
 * list itself, not a copy, so changes made to it by a caller show up here.
 */
package com.fenrotia.video.jsonbean;

import java.util.List;

public class GetorderDatas {

    private String isAllOrder;//是否开通全部
    private List<GetorderData> data;

    public String getIsAllOrder() {
        return isAllOrder;
    }

    public void setIsAllOrder(String isAllOrder) {
        this.isAllOrder = isAllOrder;
    }


    public List<GetorderData> getData() {
        return data;
    }

    public void setData(List<GetorderData> data) {
        this.data = data;
    }
}
