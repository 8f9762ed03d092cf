package com.selnomex.config;

/**
 * Number segments (first digits) of China Mobile phone numbers.
 */
public class CMCCFragmentConfig {
    public static final String[] sCMCCFragmentMark = {
            "134", "135", "136", "137", "138", "139", "147", "150", "151", "152", "157", "158", "159",
            "172", "178", "182", "183", "184", "187", "188", "195", "197", "198"
    };
}
