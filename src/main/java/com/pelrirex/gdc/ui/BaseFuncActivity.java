/*
 * Adds shared helpers on top of the auto-layout base: typed view lookup, one lazily created
 * loading dialog, and adapters that turn network results into loading-dialog updates, toasts and a
 * plain Callback. wrapCallback is the usual entry: its subscriber shows the dialog at onBegin and
 * hides it on success or failure.
 */
package com.pelrirex.gdc.ui;

import android.view.View;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.network.ResultSubscriber;
import com.pelrirex.gdc.exception.ApiException;
import com.pelrirex.gdc.ui.loading.DialogLoader;
import com.pelrirex.gdc.util.ToastUtil;

import rx.Subscriber;
import rx.functions.Action1;

public class BaseFuncActivity extends AutoLayoutActivity {

   private DialogLoader loadingDialog;

   /**
    * The cast is unchecked, so a wrong type surfaces as a ClassCastException where the result is
    * assigned.
    */
   protected <T extends View> T getView(int viewId) {
      return (T) findViewById(viewId);
   }

   protected <T extends View> T getViewIn(View view, int viewId) {
      return (T) view.findViewById(viewId);
   }

   public void showDefaultLoading() {
      showLoading(getString(R.string.loading_dialog_text_default), false);
   }

   public void showLoadingRes(int messageRes) {
      showLoading(getString(messageRes));
   }

   public void showLoading(String message) {
      showLoading(message, false);
   }

   public void showLoading(String message, boolean cancelable) {
      // One dialog per activity, reused for every message after the first call.
      if (loadingDialog == null) {
         loadingDialog = new DialogLoader(this);
      }
      loadingDialog.updateDialog(this, true, message, cancelable);
   }

   public void hideLoading() {
      if (loadingDialog != null && loadingDialog.isDialogShowing()) {
         loadingDialog.showLoading(this, false);
      }
   }

   public <T> ResultSubscriber<T> wrapCallback(Callback<T> callback) {
      return wrapCallback(0, callback);
   }

   /**
    * loadingRes selects the dialog: -1 shows none, 0 shows the default text, and any other value
    * is a string resource id. For example, wrapCallback(cb) passes 0 and so shows the default
    * non-cancelable dialog.
    */
   public <T> ResultSubscriber<T> wrapCallback(final int loadingRes, Callback<T> callback) {
      return new ResultSubscriber<T>() {

         @Override
         public void onBegin() {
            if (loadingRes != -1) {
               if (loadingRes == 0) {
                  showDefaultLoading();
               } else {
                  showLoadingRes(loadingRes);
               }
            }
         }

         @Override
         public void onFailure(ApiException e) {
            // The toast is shown even when loadingRes is -1, and the callback is not called on
            // failure.
            ToastUtil.showToast(BaseFuncActivity.this, e.message);
            if (loadingRes != -1) {
               hideLoading();
            }
         }

         @Override
         public void onSuccess(T data) {
            if (loadingRes != -1) {
               hideLoading();
            }
            if (callback != null) {
               callback.onResult(data);
            }
         }
      };
   }

   /**
    * A subscriber that hands each item to onNext; an error ends it quietly.
    */
   protected <T> Subscriber<T> toSubscriber(final Action1<T> onNext) {
      return new Subscriber<T>() {
         @Override
         public void onCompleted() {
         }

         @Override
         public void onError(Throwable e) {
         }

         @Override
         public void onNext(T t) {
            onNext.call(t);
         }
      };
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Drops the reference, so a later showLoading would build a fresh dialog.
      loadingDialog = null;
   }

   public interface Callback<T> {
      void onResult(T data);
   }
}
