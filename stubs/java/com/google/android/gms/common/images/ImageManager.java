package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.games.GamesClient): reads
 * the image at a uri and answers it on the main looper, or null when it can't be read.
 */
public final class ImageManager
{
	public interface OnImageLoadedListener { void onImageLoaded(Uri uri, Drawable drawable); }

	private final Context mContext;

	private ImageManager(Context context)
	{
		mContext = context;
	}

	public static ImageManager create(Context context)
	{
		return new ImageManager(context);
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Drawable drawable = null;
				try {
					InputStream in = mContext.getContentResolver().openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) drawable = new BitmapDrawable(mContext.getResources(), bitmap);
				} catch (Exception e) {
					drawable = null;
				}
				listener.onImageLoaded(uri, drawable);
			}
		});
	}
}
