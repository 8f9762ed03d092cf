package com.cmcc.util;

/*
 * Stand-in for the payment SDK's SignStringBuilder (com.cmcc.util): "name=value" of a bean's set fields,
 * sorted by name and joined with '&', leaving out the sign itself (byte arrays as Base64).
 */

import android.util.Base64;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TreeMap;

public class SignStringBuilder {

    public static String build(Object bean) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (Field f : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("sign")) continue;
            f.setAccessible(true);
            try {
                Object v = f.get(bean);
                if (v != null) values.put(f.getName(), v instanceof byte[] ? Base64.encodeToString((byte[]) v, Base64.NO_WRAP) : v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String name : values.keySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(name).append('=').append(values.get(name));
        }
        return sb.toString();
    }
}
