/*
 * Groups an id and a classname with a list of VideoOriginalAllChildData. setData stores the given
 * list reference and getData returns it, so the caller and this object share one list.
 */
package com.fenrotia.video.jsonbean;

import java.util.List;

public class VideoOriginalAllData {

	private String id;
	private String classname;
	private List<VideoOriginalAllChildData> data;

	public void setId(String id) {
		this.id = id;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getId() {
		return id;
	}

	public String getClassname() {
		return classname;
	}

	public List<VideoOriginalAllChildData> getData() {
	    return data;
	}

	public void setData(List<VideoOriginalAllChildData> data) {
        this.data = data;
    }
}
