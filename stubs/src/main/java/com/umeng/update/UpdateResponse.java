package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UpdateResponse, which is not served.
 */
public class UpdateResponse {
}
