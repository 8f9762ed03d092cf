package com.selnomex.enums;

/**
 * Account platforms. The constant's name is what the server gets as "platform".
 */
public enum AuthPlatform {
    migu, phone, qq, weixin
}
