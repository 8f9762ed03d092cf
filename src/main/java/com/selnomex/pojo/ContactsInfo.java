/*
 * Plain contact record; only getSortLetters holds logic, deriving the group letter from the
 * pinyin.
 */
package com.selnomex.pojo;

import android.text.TextUtils;

/**
 * 联系人（私信联系人列表的一项）
 */
public class ContactsInfo {

    public String user_id;
    public String name;
    public String nickname;
    public String logo;
    public String photo;
    public Integer gender;
    public String signature;
    /**
     * 昵称拼音，用于排序和检索
     */
    public String nickpy;

    /**
     * 分组字母：拼音首字母大写，没有拼音时为#
     */
    public String getSortLetters() {
        // Example: nickpy "zhangsan" gives "Z"; null or "" gives "#".
        return TextUtils.isEmpty(nickpy) ? "#" : nickpy.substring(0, 1).toUpperCase();
    }
}
