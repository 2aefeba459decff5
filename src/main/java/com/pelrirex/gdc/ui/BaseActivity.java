/*
 * Template for screens: onCreate locks portrait orientation, then calls onPrepare,
 * createContentView, setContentView, findView, initViews and initListeners in that order, so
 * subclasses can rely on views being found before initialization and listeners run.
 */
package com.pelrirex.gdc.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

public abstract class BaseActivity extends BaseFuncActivity {

   private View contentView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      onPrepare();
      contentView = createContentView();
      setContentView(contentView);

      findView(contentView);
      initViews();
      initListeners();
   }

   public void onPrepare() {

   }

   public abstract View createContentView();

   public abstract void findView(View view);

   public abstract void initViews();

   public abstract void initListeners();

}
