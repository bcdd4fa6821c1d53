/*
 * Zero-pads an int to at least two digits, so 7 becomes "07".
 */
package hk.m4s.healthRecords.utils;

import java.text.DecimalFormat;

// 功能：生成数字型帮助类
class NumberHelper
{

    // 按照两位格式化数字，不足两位左补零
    public static String LeftPad_Tow_Zero(int str)
    {
        DecimalFormat format = new DecimalFormat("00");
        return format.format(str);
    }

}
