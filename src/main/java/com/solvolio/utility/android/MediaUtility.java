package com.solvolio.utility.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.StreamUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MediaUtility
{
	/**
	 * @return share intent to share image
	 */
	public static Intent createImageShareIntent(Bitmap image, String subject)
	{
		// The image is written to the external cache as "subject.jpg". The subject must therefore
		// be a valid file name, and the same subject overwrites the earlier file.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		File file = new File(
			ApplicationUtility.getApplicationContext().getExternalCacheDir(), subject + ".jpg");
		BufferedOutputStream out = null;
		try
		{
			file.createNewFile();
			out = new BufferedOutputStream(new FileOutputStream(file), 8196);
			// write the compressed bitmap at the destination specified by filename.
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			ShareUtility.shareFileInIntent(shareIntent, file);
		}
		catch (IOException e)
		{
			Log.e("MediaUtility", "Error creating image share intent", e);
			Context ctx = ApplicationUtility.getApplicationContext();
			Toast.makeText(ctx, ctx.getString(R.string.share_media_error), Toast.LENGTH_SHORT)
				.show();
			StreamUtility.closeQuietly(out);
			file.delete();
		}
		return shareIntent;
	}

	/**
	 * Save an image to the public external pictures directory.
	 *
	 * @param context the activity context
	 * @param bitmap to save
	 * @param name to give the image
	 */
	public static void saveImage(Context context, Bitmap bitmap, String name)
	{
		// A null bitmap is ignored without any message.
		if (bitmap == null)
			return;
		FileOutputStream fos = null;
		try
		{
			// Get the default Picture directory and create an images directory inside it.
			File dir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Logos");

			// mkdirs returns false when the folder already exists, so isDirectory separates
			// "already exists" from "could not create".
			if (!dir.mkdirs() && !dir.isDirectory())
			{
				throw new Exception("Could not create images directory");
			}
			String imagePath;
			File file = new File(dir, name + ".jpg");
			imagePath = file.getAbsolutePath();
			fos = new FileOutputStream(file);
			// write the compressed bitmap at the destination specified by filename.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			Toast
				.makeText(context, context.getString(R.string.save_media_success, imagePath),
					Toast.LENGTH_SHORT).show();
			// Scanning makes the saved image show up in the media gallery.
			MediaScannerConnection.scanFile(context,
				new String[] { imagePath }, new String[] { "image/jpg" }, null);
		}
		catch (Exception e)
		{
			Log.e("MediaUtility", "Error saving image", e);
			Toast.makeText(context, R.string.save_media_error, Toast.LENGTH_SHORT).show();
		}
		finally
		{
			// On the success path the stream was already closed, so this second close only matters
			// after a failure.
			StreamUtility.closeQuietly(fos);
		}
	}
}
