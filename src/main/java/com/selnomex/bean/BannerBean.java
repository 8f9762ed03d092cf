/*
 * Plain serializable holder for one banner's id, action, image, display duration and time fields.
 */
package com.selnomex.bean;

import java.io.Serializable;

public class BannerBean implements Serializable{

	public String banner_id;
	public String action;
	public String image;
	public int duration;
	public double create_at;
	public String expire_at;
	
	
}
