/*
 * Formats a count of seconds as HH:mm:ss text.
 */
package com.renvovik.plugin.ali.rtc.base;

public class Utils {

    public static String toTime(int time) {

        int HH = 0, mm = 0, ss = 0;

        // Example: 3725 gives HH 1 with remainder 125, then mm 2 and ss 5, so the result is
        // 01:02:05.
        if (time >= 60 * 60) {
            HH = time / (60 * 60);
            int temp = time % (60 * 60);
            if (temp != 0) {// 秒
                if (temp >= 60) {
                    mm = temp / 60;
                    temp %= 60;
                    if (temp != 0) {
                        ss = temp;
                    }
                } else {// 60以内
                    ss = temp;
                }
            }
        } else {// 60分内
            mm = time / 60;
            int temp = time % 60;
            if (temp != 0) {
                ss = temp;
            }
        }

        // Each part below 10 gets a leading zero; hours of 100 or more print all their digits.
        return (HH > 9 ? HH : "0" + HH) + ":" + (mm > 9 ? mm : "0" + mm) + ":" + (ss > 9 ? ss : "0" + ss);
    }

}
