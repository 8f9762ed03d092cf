package com.cmcc.migupaysdk.exception;

/*
 * Stand-in for the payment SDK's ApiException: a request that could not be made.
 */

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
