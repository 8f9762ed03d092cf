package com.cmcc.util;

/*
 * Stand-in for the payment SDK's XmlUtil (com.cmcc.util): a bean as <Bean><field>value</field>...</Bean>
 * and back (String and int fields; byte arrays as Base64).
 */

import android.util.Base64;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlUtil {

    public static String toXml(Object bean) {
        String root = bean.getClass().getSimpleName();
        StringBuilder sb = new StringBuilder("<" + root + ">");
        try {
            for (Field f : bean.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                Object v = f.get(bean);
                if (v == null) continue;
                String text = v instanceof byte[] ? Base64.encodeToString((byte[]) v, Base64.NO_WRAP) : v.toString();
                sb.append('<').append(f.getName()).append('>').append(android.text.TextUtils.htmlEncode(text))
                        .append("</").append(f.getName()).append('>');
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return sb.append("</").append(root).append('>').toString();
    }

    public static Object fromXml(String xml, Class<?> type) {
        try {
            Object bean = type.newInstance();
            Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml);
            while (m.find()) {
                Field f;
                try {
                    f = type.getDeclaredField(m.group(1));
                } catch (NoSuchFieldException e) {
                    continue;
                }
                f.setAccessible(true);
                String text = android.text.Html.fromHtml(m.group(2)).toString();
                f.set(bean, f.getType() == int.class ? (Object) Integer.parseInt(text.trim()) : text);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
