package com.selnomex.bean;

import java.io.Serializable;

/**
 * 帐号绑定状态: 手机, QQ, 微信
 */
public class BindingBean implements Serializable {
    public boolean phone;
    public boolean qq;
    public boolean weixin;
}
