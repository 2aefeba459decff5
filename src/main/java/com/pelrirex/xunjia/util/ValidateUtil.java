package com.pelrirex.xunjia.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.basemodule.dialog.DialogUtil;
import com.pelrirex.xunjia.R;

import java.util.regex.Pattern;

public class ValidateUtil {

    /**
     * Check phone number.
     */
    public static boolean validatePhone(Context context, String phone) {

        if (isMobile(phone)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isMobile(String phone) {
        Pattern pattern = Pattern.compile("^[1]([0-9]{2})[0-9]{8}$");
        return pattern.matcher(phone).find();
    }

    /**
     * Check password.
     * If the password is not valid,displays a remind dialog
     */
    public static boolean validatePwd(Context context, String pwd) {
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 16) {
            DialogUtil.showRemindDialog(context, context.getString(R.string.error_pwd_less_6));
            return false;
        }
        return true;
    }

    /**
     * Check if the two passwords is the same.
     * If the passwords is not same,displays a remind dialog
     */
    public static boolean validatePwdSame(Context context, String pwdNew, String pwdSure) {
        if (!pwdNew.equals(pwdSure)) {
            DialogUtil.showRemindDialog(context, context.getString(R.string.error_pwd_no_same));
            return false;
        }
        return true;
    }

    /**
     * 根据认证标志验证用户身份认证
     *
     * @param approveMt 认证标志
     * @return 是否已认证
     */
    public static boolean checkCert(int approveMt) {
        return (approveMt & 0x00000002) > 0
                || (approveMt & 0x00000004) > 0
                || (approveMt & 0x00000080) > 0
                || (approveMt & 0x00000100) > 0
                || (approveMt & 0x00000200) > 0;
    }

}
