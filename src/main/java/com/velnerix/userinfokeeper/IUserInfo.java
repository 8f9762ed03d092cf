/*
 * A record the keeper serializes, rebuilds from JSON, and tags by client.
 */
package com.velnerix.userinfokeeper;

public interface IUserInfo {
    String toJson();

    <T extends IUserInfo> T fromJson(String json);

    ClientEnum getClient();
}
