/*
 * Common product fields: id, name, image and a per-unit gem price.
 */
package com.selnomex.bean;

import com.selnomex.pojo.SRObject;

public class BaseProductBean extends SRObject{

    public String product_id;//礼物id
    public String product_name;//名称
    public String product_image;
    public int sell_gem_price;//单价
}
