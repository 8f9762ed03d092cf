/*
 * Splits a timestamp in milliseconds or seconds into calendar fields in the device's default time
 * zone, and formats short Chinese date labels. Every method builds a new Calendar or
 * SimpleDateFormat, so no state is shared between calls or threads. The double overloads take
 * seconds, multiply by 1000 and truncate any fraction of a millisecond. getTimeDistanceFromLastMod
 * compares a last-modified time with now field by field, from year down to second, and labels it
 * by the first field that differs.
 */
package com.selnomex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    
    public static int getYear(long timeMillis){
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeMillis);
        return mCalendar.get(Calendar.YEAR);
    }
    
    public static int getYear(double timeSec){
        long misSec = (long) (timeSec*1000);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(misSec);
        return mCalendar.get(Calendar.YEAR);
    }
    
    public static int getMonth(long timeMillis){
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeMillis);
        // Calendar.MONTH starts at 0 for January, so display code adds 1, as
        // getTimeDistanceFromLastMod does.
        return mCalendar.get(Calendar.MONTH);
    }
    
    public static int getMonth(double timeSec){
        long misSec = (long) (timeSec*1000);
        return getMonth(misSec);
    }
    
    public static int getDay(long timeMillis){
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeMillis);
        return mCalendar.get(Calendar.DAY_OF_MONTH);
    }
    
    public static int getHours(long timeMillis){
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeMillis);
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }
    
    public static int getMunits(long timeMillis){
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeMillis);
        return mCalendar.get(Calendar.MINUTE);
    }
    
    public static String getDayOfWeek(double timeSec){
        long misSec = (long) (timeSec*1000);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(misSec);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is the order of the cases
        // below.
        int i = mCalendar.get(Calendar.DAY_OF_WEEK);
        switch (i) {
        case 1:
            return "周日";

        case 2:
            return "周一";
            
        case 3:
            return "周二";
            
        case 4:
            return "周三";
            
        case 5:
            return "周四";
            
        case 6:
            return "周五";
            
        case 7:
            return "周六";

        default:
            return "";
        }
    }
    
    public static int getSeconds(long timeMillis){
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeMillis);
        return mCalendar.get(Calendar.SECOND);
    }
    
    public static boolean isThisYear(double timeSec){
        long misSec = (long) (timeSec*1000);
        // Only the year is compared, so a timestamp from any month of the current year counts.
        Calendar mCalendar0 = Calendar.getInstance();//当前日期
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(misSec);
        return (mCalendar.get(Calendar.YEAR)== mCalendar0.get(Calendar.YEAR));
    }
    
    public static boolean isThisMonth(double timeSec){
        long misSec = (long) (timeSec*1000);
        Calendar mCalendar0 = Calendar.getInstance();//当前日期
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(misSec);
        // The year is checked as well, so the same month of an earlier year does not count.
        return (mCalendar.get(Calendar.YEAR)== mCalendar0.get(Calendar.YEAR)
                && mCalendar.get(Calendar.MONTH)== mCalendar0.get(Calendar.MONTH));
    }
    
    public static String getDateOfMonth(double timeSec){
        long misSec = (long) (timeSec*1000);
        // A formatter is created on each call because SimpleDateFormat isn't thread-safe. The
        // output is month and day, zero-padded and without a year, e.g. 03-05.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd");
        return mSimpleDateFormat.format(new Date(misSec));
    }
    
    public static String getTimeDistanceFromLastMod(long lastModMillis){
        long curTime = System.currentTimeMillis();
        int lastYear = getYear(lastModMillis);
        int y = getYear(curTime);
        String result = "";
        // A different year shows only that year followed by 年.
        if(y != lastYear){
            result += lastYear + "年";
            return result;
        }else{//同年
            int lastMonth = getMonth(lastModMillis);
            int m = getMonth(curTime);
            int lastDay = getDay(lastModMillis);
            int d = getDay(curTime);
            // A different month, or a different day in the same month, both give the month-day
            // form; month index 2 and day 5 give 3月5日.
            if(m != lastMonth){
                result += (lastMonth + 1) + "月" + lastDay + "日";
                return result;
            }else{//同月
                if(d != lastDay){
                    result += (lastMonth + 1) + "月" + lastDay + "日";
                    return result;
                }else{//同天
                    int lastHour = getHours(lastModMillis);
                    int h = getHours(curTime);
                    // Within one day, each unit compares field values, not elapsed time. Going
                    // from 9:50 to 10:05 changes the hour and gives 1小时前, while 9:05 to 9:50 gives
                    // 45分前.
                    if(h != lastHour){
                        result += (h - lastHour) + "小时前";
                        return result;
                    }else{
                        int lastMunits = getMunits(lastModMillis);
                        int mn = getMunits(curTime);
                        if(mn != lastMunits){
                            result += (mn - lastMunits) + "分前";
                            return result;
                        }else{
                            int lastSecs = getSeconds(lastModMillis);
                            int ss = getSeconds(curTime);
                            if(ss != lastSecs){
                                result += (ss - lastSecs) + "秒前";
                                return result;
                            }else{
                                // Reached only when year, month, day, hour, minute and second all
                                // match, that is, within the same second.
                                result += "刚下载一秒";
                                return result;
                            }
                        }
                    }
                   
                }
            }
        }
    }
}
