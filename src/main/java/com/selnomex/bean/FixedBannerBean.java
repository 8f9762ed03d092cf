/*
 * Fixed banner placed at TOP or BOTTOM, active only between its create and expire times in
 * seconds.
 */
package com.selnomex.bean;

import java.io.Serializable;

public class FixedBannerBean implements Serializable
{
	public static final int TOP = 1;
	public static final int BOTTOM = 2;

	public int position;
	public String banner_id;
	public String action;
	public String image;
	public float create_at;
	public float expire_at;

	public boolean isExpired()
	{
		// Dividing the milliseconds by 1000 as longs gives whole seconds before the value widens
		// to double.
		double currentTime = System.currentTimeMillis() / 1000;
		// The banner is expired unless now is strictly after create_at and strictly before
		// expire_at. For example, with create 100 and expire 200, now 150 is active and now 200 is
		// expired.
		return !((currentTime - expire_at < 0) & (currentTime - create_at > 0));
	}

}
