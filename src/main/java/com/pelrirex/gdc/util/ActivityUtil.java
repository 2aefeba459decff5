package com.pelrirex.gdc.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrirex.gdc.ui.BaseActivity;

public class ActivityUtil {


    public static boolean startActivity(Context context, Class<? extends BaseActivity> cls, Bundle bundle){
        return startActivityForResult(context,cls,bundle , 0);
    }

    /**
     * A nonzero requestCode needs context to be a BaseActivity, or it throws ClassCastException. 0
     * starts the activity normally. It always returns true.
     */
    public static boolean startActivityForResult(Context context, Class<? extends BaseActivity> cls, Bundle bundle, int requestCode){
        Intent intent = new Intent(context, cls);
        if (bundle != null){
            intent.putExtras(bundle);
        }

        if (requestCode != 0){
            ((BaseActivity)context).startActivityForResult(intent,requestCode);
        }else {
            context.startActivity(intent);
        }

        return true;
    }
}
