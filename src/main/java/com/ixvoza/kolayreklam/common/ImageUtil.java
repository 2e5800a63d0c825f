package com.ixvoza.kolayreklam.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the profile photo in the external cache file that the camera intent targets.
 */
public class ImageUtil
{
	private static File getFile(Context context)
	{
		return new File(context.getExternalCacheDir(), Constant.PROFILE_PHOTO_FILE_NAME);
	}

	/**
	 * Writes the bitmap as JPEG over the photo file. A null bitmap or a failed write leaves the
	 * file as it was.
	 */
	public static void saveImage(Context context, Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return;
		}
		try
		{
			FileOutputStream out = new FileOutputStream(getFile(context));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e)
		{
		}
	}

	/**
	 * Returns null when there is no photo yet.
	 */
	public static Bitmap loadImage(Context context)
	{
		File file = getFile(context);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/**
	 * Resolves a gallery Uri to the path of its file, or null when the content resolver does not
	 * know it.
	 */
	public static String getPath(Uri uri, Context context)
	{
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		try
		{
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally
		{
			cursor.close();
		}
	}

	/**
	 * Shows the photo cut to the mask's shape, with the border drawn over it. Without a photo the
	 * image view keeps what it shows.
	 */
	public static void makeMaskImage(Context context, ImageView imageView, int borderResId, int maskResId)
	{
		Bitmap photo = loadImage(context);
		if (photo == null)
		{
			return;
		}
		Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskResId);
		Bitmap border = BitmapFactory.decodeResource(context.getResources(), borderResId);
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(Bitmap.createScaledBitmap(photo, mask.getWidth(), mask.getHeight(), true), 0, 0, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, paint);
		canvas.drawBitmap(border, 0, 0, null);
		imageView.setImageBitmap(result);
	}
}
