/*
 * Wraps a list of QualityInfo. getUrls returns the stored list reference, not a copy.
 */
package com.fenrotia.video.jsonbean;

import java.util.List;

public class QualityFile{
	private List<QualityInfo> urls;

	public List<QualityInfo> getUrls() {
        return urls;
    }

    public void setUrls(List<QualityInfo> urls) {
        this.urls = urls;
    }
}
