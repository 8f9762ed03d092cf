/*
 * Which client owns a record; SDK ones skip private storage and cleanup.
 */
package com.velnerix.userinfokeeper;

public enum ClientEnum {
    YouPlay,
    Assistant,
    SDK
}
