/*
 * Adds the app's common request parameters and an MD5 signature named xsig to outgoing HTTP
 * requests, either into an OkParams object (signParams) or into a URL's query string
 * (fixUrlProtect). Both paths end in digMD5_params, which parses an a=b&c=d string into a map,
 * hashes the pairs in sorted key order joined with '#', and then hashes '&' plus the digMD5_appkey
 * bytes for the app id. xsig must be computed after every other parameter is in place, because
 * later changes are not covered by the hash.
 */
package com.selnomex.util;

import android.support.annotation.NonNull;

import com.selnomex.application.SelnomexApplication;
import com.selnomex.network.OkParams;
import com.velnerix.secure.base.UtilSec;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** <li>class: 与应用级的HTTP协议相关的加密解密处理 */
public class UtilHttpSec extends UtilSec
{
    /** <li>类TAG */
    public static final String TAG = "UtilSec/http";
    /** <li>pkg: 调试用辅助编译开关 */
    private static final boolean gDbgV1 = false;

    /** <li>define: 应用ID串 */
    private static final String APP_ID = "YOUR_APP_ID";
    
    /**
     * Sent as the apiver parameter by signParams.
     */
    private static final String APP_VERSION = "1.0";

    /** <li>obj: 加密的标记日期格式化 */
    public static final SimpleDateFormat gDFormat_stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    
    /** <li>desc: 对参数串计算指纹，并且添加公共参数 */
    @NonNull
    static public OkParams signParams(OkParams params)
    {
        // A null argument yields a fresh OkParams, so the method never returns null.
        if (params == null) {
            params = new OkParams();
        }
        // ut
        if (!params.hasKey("ut")) {
            // The token is added only when the caller gave none and getUt returns a non-empty
            // value, which means a user is logged in; the fields below overwrite any caller values
            // instead.
            String ut = Utility.getUt();
            if (!StringUtils.isEmpty(ut)) {
                params.put("ut", ut);
            }
        }
        // appid 公共参数之一
        params.put("appid", APP_ID);
        // apiver
        params.put("apiver", APP_VERSION);
        // device 公共参数之一
        params.put("device", DeviceId.getDeviceID(SelnomexApplication.getAppContext()));
        // timestamp 公共参数之一
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // os
        params.put("os", "android");
        // 版本号
        params.put("version_code", String.valueOf(
                AndroidUtils.getVersionCode(SelnomexApplication.getAppContext())));
        // 渠道
        params.put("channels", AndroidUtils.getChannel(SelnomexApplication.getAppContext()));
        // digest by md5 添加到最后
        params.put("xsig", digMD5_params(params.getStringParam(false), APP_ID));
        
        // xsig is put last, hashed over getStringParam(false) after all other fields have been
        // set.
        return params;
    }
    
    /** <li>fun: 计算URL串数据的HASH指纹串
     * <li>pass: strUrlParams 数据字符串 应用id保证有效
     * @return 32字符的HASH指纹串，异常时为null */
    static public String digMD5_params(String strUrlParams, String strAppId)
    {
        // Stays null if anything in the try block throws, such as a null strUrlParams; the
        // exception is logged, not rethrown.
        String strDig = null;
        try {
            // 生成key_val对数据
            Map<String, String> mapHash = new HashMap<String, String>();
            // iPos1 is the start of the current pair and iPos2 is the next '&' or the end. For
            // "b=2&a=1" the pairs are "b=2" and "a=1". An empty input still runs the body once
            // with an empty pair, and a trailing '&' ends the loop because iPos1 then equals the
            // length.
            int iPos1 = 0;
            do {
                int iPos2 = strUrlParams.indexOf('&', iPos1);
                if (iPos2 < 0) {
                    iPos2 = strUrlParams.length();
                }
                String strParam = strUrlParams.substring(iPos1, iPos2);

                // 准备循环下一对
                iPos1 = iPos2 + 1;

                // 提取name和value
                int iPosVal = strParam.indexOf('=');
                // A piece without '=' is left out of the hash. Only the first '=' splits, so
                // "k=x=y" maps k to "x=y", and a repeated key keeps its last value.
                if (iPosVal >= 0) {
                    String strKey = strParam.substring(0, iPosVal);
                    String strVal = strParam.substring(iPosVal+1, strParam.length());
                    mapHash.put(strKey, strVal);
                }
            } while (iPos1 < strUrlParams.length());

            // 计算HASH
            MessageDigest digMD5 = MessageDigest.getInstance("MD5");
            // 排序访问
            int iKeyNum = 0;
            List<String> keySorted = asSortedList(mapHash.keySet());
            for (String strKey : keySorted) {
                String strVal = mapHash.get(strKey);
                // 累计字段连接和数据
                String s = iKeyNum == 0 ? "" : "#";
                // Sorting makes the hash independent of pair order, so the example above feeds
                // "a=1" then "#b=2". Values go in as written, with no URL decoding, in the
                // platform default charset.
                digMD5.update((s + strKey + "=" + strVal).getBytes());
                iKeyNum++;
            }
            // 连接应用密码
            digMD5.update(("&" + new String(digMD5_appkey(strAppId, null))).getBytes());
            strDig = getHexString(digMD5.digest());
        } catch (Exception e) {
            LogTools.e(TAG, e);
        }

        return strDig;
    } // dig_params



    /** <li>fun: 对URL添加跨域验证 </li>在URL中加入xsig字段
     * <li>pass: strSesKey API所在服务的会话标记
     * */
    static public String fixUrlProtect(String url, String strAppId, String strSesKey)
    {
        String strUrlProtect = null;
        try {
            // 分离出urlParams字段
            int iPosSep = url.indexOf('?');
            // A URL without '?' has no query to sign and is returned as is, with nothing added.
            if (iPosSep < 0) {
                return url;
            }
            String strUrlParams = url.substring(iPosSep+1);
            // The checks below are substring tests on the original query, so text appended in this
            // method never affects them.
            String strOrigParams = strUrlParams;
            
            // 1 appid 检查并且确定存在
            if (!strOrigParams.contains("appid=")) {
                strUrlParams += "&appid="+strAppId;
            }
            // 2 填入device标记
            String strDevice = getHexString(digMD5_Dev(strAppId, strSesKey));
            // Hex of digMD5_Dev over the app id and session key; it is computed even when device=
            // is already present.
            if (!strOrigParams.contains("device=")) {
                strUrlParams += "&device="+strDevice;
            }
            // 3 填入timstamp标记 时间串
            String strTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            // Unlike the epoch milliseconds used by signParams, this is a 17-digit local time
            // string from year to milliseconds.
            if (!strOrigParams.contains("timestamp=")) {
                strUrlParams += "&timestamp="+strTime;
            }
            
            // 4 填入xsig标记 提供完整性验证
            String strXsig = digMD5_params(strUrlParams, strAppId);
            strUrlParams += "&xsig="+strXsig;

            // 拼装回URL
            strUrlProtect = url.substring(0, iPosSep) + "?" + strUrlParams;
        } catch (Exception e) {
            LogTools.e(TAG, e);
        }
        // 如果加密过程异常，不能影响到正常传递
        if (strUrlProtect == null) {
            // If any step throws, the caller gets the input url back unchanged.
            strUrlProtect = url;
        }

        return strUrlProtect;
    } // fix_urlProtect
} // class UtilHttpSec
