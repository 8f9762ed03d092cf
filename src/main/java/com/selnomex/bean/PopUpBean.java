/*
 * Response carrying a popup's image, its link, link type and popup id.
 */
package com.selnomex.bean;

/**
 *  弹窗信息
 * */
public class PopUpBean extends BaseResponse {

    public String image;
    public String image_link;
    public String image_link_type;
    public String popup_id;

}
