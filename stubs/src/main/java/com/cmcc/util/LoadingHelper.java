package com.cmcc.util;

/*
 * Stand-in for the payment SDK's LoadingHelper (com.cmcc.util): only its type is used (an unused field).
 */

public class LoadingHelper {
}
