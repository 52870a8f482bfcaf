package com.fenrotia.video.common;

/**
 * Third-party sign-in kinds.
 */
public class ThirdLoginInfo {

	/** The "type" sent to thirdLogin and thirdBind: index 0 WeChat, 1 QQ, 2 Weibo. */
	public static final String[] mLoginType = new String[] {
			"weixin", "qq", "weibo"
	};
}
