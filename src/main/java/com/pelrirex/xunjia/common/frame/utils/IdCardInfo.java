/*
 * Reads province, gender and birth date out of an ID card number, once, in the constructor. A
 * number that IdCardValidator accepts is first widened from 15 to 18 characters if needed. It is
 * then read by fixed positions: the first two characters give the province, the 17th gives gender
 * by parity, and characters 7 to 14 give the date as yyyyMMdd. Any exception is caught and
 * printed, and fields not yet set keep null or 0.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class IdCardInfo {
    private int birthYear; // 出生年
    private int birthMonth; // 出生月
    private int birthDay; //出生日
    private Date birthDate; //生日
    private String gender;       //性别
    private String province; //地址码表示的省

    //全国省市的代码
    private Map<String, String> provinceCodes = new HashMap<String, String>() {
        {
            put("11", "北京");
            put("12", "天津");
            put("13", "河北");
            put("14", "山西");
            put("15", "内蒙古");
            put("21", "辽宁");
            put("22", "吉林");
            put("23", "黑龙江");
            put("31", "上海");
            put("32", "江苏");
            put("33", "浙江");
            put("34", "安徽");
            put("35", "福建");
            put("36", "江西");
            put("37", "山东");
            put("41", "河南");
            put("42", "湖北");
            put("43", "湖南");
            put("44", "广东");
            put("45", "广西");
            put("46", "海南");
            put("50", "重庆");
            put("51", "四川");
            put("52", "贵州");
            put("53", "云南");
            put("54", "西藏");
            put("61", "陕西");
            put("62", "甘肃");
            put("63", "青海");
            put("64", "宁夏");
            put("65", "新疆");
            put("71", "台湾");
            put("81", "香港");
            put("82", "澳门");
            put("91", "国外");
        }
    };
    private IdCardValidator idCardValidator = null;

    public IdCardInfo(String idCard) {
        try {
            idCardValidator = new IdCardValidator();

            if (idCardValidator.isValid(idCard)) {
                // Every substring below assumes 18 characters, so a 15-character number must be
                // converted first.
                if (idCard.length() == 15) {
                    idCard = idCardValidator.convertToEighteen(idCard);
                }
                //获取省份
                String provinceId = idCard.substring(0, 2);
                for (String id : provinceCodes.keySet()) {
                    if (id.equals(provinceId)) {
                        province = provinceCodes.get(id);
                        break;
                    }
                }

                //获取性别
                String id17 = idCard.substring(16, 17);
                if (Integer.parseInt(id17) % 2 != 0){
                    gender = "男";
                }else{
                    gender = "女";
                }
                //获取出生信息
                String birth = idCard.substring(6, 14);

                // SimpleDateFormat is lenient by default, so an out-of-range part such as month 13
                // rolls over into the next year instead of failing.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                birthDate = sdf.parse(birth);
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(birthDate);

                birthYear = gc.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, hence the +1.
                birthMonth = gc.get(Calendar.MONTH) + 1;
                birthDay = gc.get(Calendar.DAY_OF_MONTH);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public String getGender() {
        return gender;
    }

    @Override
    public String toString() {
        // birthDate prints in Date's default format, and any field left unset prints as null.
        return "省份：" + province + ",性别：" + gender + ",出生日期：" + birthDate;
    }
}
