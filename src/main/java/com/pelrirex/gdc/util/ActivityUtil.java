package com.pelrirex.gdc.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrirex.gdc.ui.BaseActivity;

public class ActivityUtil {


    public static boolean startActivity(Context context, Class<? extends BaseActivity> cls, Bundle bundle){
        return startActivityForResult2(context,cls,bundle , 0);
    }

    /**
     * A nonzero resultCode needs context to be a BaseActivity, or it throws ClassCastException. 0
     * starts the activity normally. It always returns true.
     */
    public static boolean startActivityForResult2(Context context, Class<? extends BaseActivity> cls, Bundle bundle, int resultCode){
        Intent intent = new Intent(context, cls);
        if (bundle != null){
            intent.putExtras(bundle);
        }

        if (resultCode != 0){
            ((BaseActivity)context).startActivityForResult(intent,resultCode);
        }else {
            context.startActivity(intent);
        }

        return true;
    }
}
