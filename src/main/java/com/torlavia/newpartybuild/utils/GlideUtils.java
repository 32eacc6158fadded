/*
 * Four overloads load an image from a string address, a resource id, a Uri or a Bitmap into an
 * ImageView through the app's generated Glide entry point, and each sets the same error drawable
 * for a failed load.
 */
package com.torlavia.newpartybuild.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.base.GlideApp;

public class GlideUtils {

  public static void loadImg(Context context, String uri, ImageView imageView) {
    GlideApp.with(context)
        .load(uri)
        .placeholder(R.drawable.load_pic)
        .error(R.drawable.load_pic_error)
        .into(imageView);
  }

  /**
   * Unlike the other three overloads, this one sets no placeholder drawable; only the error
   * drawable is configured.
   */
  public static void loadImg(Context context, int res, ImageView imageView) {
    GlideApp.with(context)
        .load(res)
        .error(R.drawable.load_pic_error)
        .into(imageView);
  }

  public static void loadImg(Context context, Uri uri, ImageView imageView) {
    GlideApp.with(context)
        .load(uri)
        .placeholder(R.drawable.load_pic)
        .error(R.drawable.load_pic_error)
        .into(imageView);
  }
  public static void loadImg(Context context, Bitmap bitmap, ImageView imageView) {
    GlideApp.with(context)
        .load(bitmap)
        .placeholder(R.drawable.load_pic)
        .error(R.drawable.load_pic_error)
        .into(imageView);
  }

}
