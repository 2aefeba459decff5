/*
 * Turns a view into a shareable image. The Observable from createObservable runs captureView on
 * subscribe, which either re-emits a given image whose bitmap is still held or snapshots the view
 * through its drawing cache. A snapshot is saved as a JPEG by saveBitmap and emitted with its path
 * and bitmap. Each path emits at most one item, then completes, and the item is null when no cache
 * bitmap could be built.
 */
package com.pelrirex.gdc.util;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrirex.gdc.app.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

import rx.Observable;
import rx.Subscriber;

public class ViewShare {

   public static class ShareImage {
      /**
       * Soft reference, so the system may clear the bitmap under memory pressure and force a new
       * capture.
       */
      public SoftReference<Bitmap> bitmap;
      public String path;

      public static ShareImage create(String path, Bitmap bitmap) {
         ShareImage image = new ShareImage();
         image.bitmap = new SoftReference<>(bitmap);
         image.path = path;
         return image;
      }
   }

   public static Observable<ShareImage> createObservable(ShareImage image, View view) {
      return Observable.create((Subscriber<? super ShareImage> s) ->
            captureView(image, view, s));
   }

   static void captureView(ShareImage image, View view, Subscriber<? super ShareImage> subscriber) {
      if (image != null && image.bitmap.get() != null) {
         subscriber.onNext(image);
         subscriber.onCompleted();
      } else {
         final long current = System.currentTimeMillis();
         // Clearing focus and pressed state keeps highlight drawables out of the snapshot.
         view.clearFocus();
         view.setPressed(false);

         boolean willNotCache = view.willNotCacheDrawing();
         view.setWillNotCacheDrawing(false);

         // Reset the drawing cache background color to fully transparent
         // for the duration of this operation
         int color = view.getDrawingCacheBackgroundColor();
         view.setDrawingCacheBackgroundColor(0);

         // A cache built earlier with a non-zero background color is thrown away, so the rebuild
         // uses the transparent one.
         if (color != 0) {
            view.destroyDrawingCache();
         }
         view.buildDrawingCache();
         Bitmap cacheBitmap = view.getDrawingCache();

         if (cacheBitmap == null) {
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
            if (subscriber != null && !subscriber.isUnsubscribed()) {
               subscriber.onNext(null);
               subscriber.onCompleted();
            }
            return;
         }
         // Copies the bitmap because destroyDrawingCache, just below, releases the cache bitmap.
         Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
         // Restore the view
         view.destroyDrawingCache();
         view.setWillNotCacheDrawing(willNotCache);
         view.setDrawingCacheBackgroundColor(color);
         AppLog.log("ShareQRCodeUtil", "create bitmap in " + (System.currentTimeMillis() - current) + "ms");

         if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.onNext(ShareImage.create(saveBitmap(bitmap), bitmap));
            subscriber.onCompleted();
         }
      }
   }

   public static String saveBitmap(Bitmap bitmap) {
      OutputStream output = null;
      File imageFile = null;
      try {
         // The name is the current time in milliseconds, so two saves in the same millisecond
         // target the same file.
         final String filename = String.format("%d.jpg", System.currentTimeMillis());
         imageFile = new File(StorageDirs.getInstance().getDir(StorageDirs.DirType.SCREENSHOT), filename);
         output = new FileOutputStream(imageFile);

         bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
         output.close();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (output != null) {
            try {
               output.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
      return imageFile.getAbsolutePath();
   }
}
