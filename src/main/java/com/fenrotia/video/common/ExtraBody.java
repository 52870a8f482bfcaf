package com.fenrotia.video.common;

import java.util.Map;

/**
 * Values handed to a video screen (video_id, video_url_img, video_time, video_type).
 */
public class ExtraBody {

	private Map<String, Object> extraParamMap;

	public Map<String, Object> getExtraParamMap() {
		return extraParamMap;
	}

	public void setExtraParamMap(Map<String, Object> extraParamMap) {
		this.extraParamMap = extraParamMap;
	}
}
