/*
 * Display group for a home-page section: an id, a name, an untyped child list and one of the six
 * int type codes from Default through Live, plus an optional icon, action and ctype.
 */
package com.selnomex.bean;

import java.util.List;

public class ChoicenessGroupBean{
	public static final int Default=0; 
	public static final int Intradayhot=1;
	public static final int Subscribe=2; 
	public static final int Elite=3; 
	public static final int Game=4; 
	public static final int Live=5;

	public ChoicenessGroupBean(String id, String name, List childList, int type) {
		this.id = id;
		this.name = name;
		this.childList = childList;
		this.type = type;
	}

	/**
	 * The no-arg form leaves every reference field null and type at Default.
	 */
	public ChoicenessGroupBean(){}

	public String id;
	public String name;
	public String ctype;
	public String icon;
	public List childList;
	public String action;
	public int type=Default;	
}
