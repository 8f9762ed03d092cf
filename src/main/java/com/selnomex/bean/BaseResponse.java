package com.selnomex.bean;

/**
 * 接口响应公共部分: status 为 0 表示成功, errmsg 为错误信息
 */
public class BaseResponse {

	public int status;
	public String errmsg;

	public boolean isSuccess() {
		return status == 0;
	}
}
