package com.selnomex.bean;

import com.selnomex.pojo.SRObject;

import java.io.Serializable;

public class GameBeanSF extends SRObject implements Serializable,Comparable<GameBeanSF>{

	private static final long serialVersionUID = 4340108203586084587L;
	public String id;
	public String image;
	public String name;
	public int order;
	public GameBean game;

	/**
	 * Returns -1 when this order is larger and 1 when it is smaller. Every other case, a null
	 * argument included, returns 0.
	 */
	@Override
	public int compareTo(GameBeanSF another) {
		if(another==null){
			return 0;
		}
		if (this.order>another.order) {
			return -1;
		}
		if (this.order<another.order) {
			return 1;
		}
		return 0;
	}
}
