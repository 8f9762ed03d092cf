package com.cmcc.util;

/*
 * Stand-in for the payment SDK's AmountFormatter (com.cmcc.util): migu counts as whole numbers, money in
 * yuan with two decimals.
 */

public class AmountFormatter {

    public static String format(long amount) {
        return String.valueOf(amount);
    }

    public static String formatMoney(double money) {
        return String.format(java.util.Locale.US, "%.2f", money);
    }

    public static String formatCount(int count) {
        return String.valueOf(count);
    }
}
