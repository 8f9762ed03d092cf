package com.selnomex.config;

/**
 * Whether MessageService polls the message server.
 */
public class LongPollingConfig {
    private static final boolean LONG_POLLING_ENABLE = true;

    public static boolean isLongPollingEnable() {
        return LONG_POLLING_ENABLE;
    }
}
