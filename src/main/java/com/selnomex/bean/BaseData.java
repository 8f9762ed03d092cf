package com.selnomex.bean;

/**
 * 分页列表数据公共部分: maxs 为下一页的起点, end_page 表示已到末页
 */
public class BaseData {

	public String maxs;
	public boolean end_page;
}
