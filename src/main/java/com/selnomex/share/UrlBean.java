/*
 * Holds a link to share; title defaults to the app name when the bean is created, and imageUrl
 * defaults to a fixed logo.
 */
package com.selnomex.share;

import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;

public class UrlBean {
	public String url;
	public String title = SelnomexApplication.getAppContext().getString(R.string.app_name);
	public String summary;
	public String imageUrl = "http://cdn.example/image/logo.png";
	public String callBackForJS;
	
}
