/*
 * Loads the photo whose file path the given Intent carries under "photoUrl" and can rotate it.
 * getOriginalBigPhoto decodes the file as ARGB_8888 and returns a mutable copy. It returns null
 * when the path is missing, empty or cannot be decoded. loadPhoto wraps this with an optional
 * rotation.
 */
package com.lorsatec.textgram.emotion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

public class EHelper {
	private static final String PHOTO_URL = "photoUrl";
	@SuppressWarnings("unused")
	private DisplayMetrics metrics = new DisplayMetrics();
	private Intent mIntent=null;
	private Context mContext;
	public EHelper(Context context,Intent mIntent)
	{
		this.mContext=context;
		this.mIntent=mIntent;
	}
	/**
	 * 加载图片原始文件
	 */
	public Bitmap loadPhoto(int scalAngle) {
		Bitmap bigOriginalPhoto = null;
		bigOriginalPhoto = getOriginalBigPhoto();
		if (bigOriginalPhoto == null) {
			bigOriginalPhoto = null;
		}else if (bigOriginalPhoto != null && scalAngle > 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(scalAngle);
				bigOriginalPhoto = Bitmap.createBitmap(bigOriginalPhoto, 0, 0, bigOriginalPhoto
						.getWidth(), bigOriginalPhoto.getHeight(), matrix, true);
			}
		return bigOriginalPhoto;
	}
	public Bitmap getOriginalBigPhoto()
	{
		final String path = mIntent.getStringExtra(PHOTO_URL);
		Bitmap originalBigPhoto = null;
		if (path != null && !path.equals("")) {
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap decoded = BitmapFactory.decodeFile(path,mOptions);
			if (decoded != null) {
				// The copy makes the bitmap mutable, so callers can draw on it.
				originalBigPhoto = decoded.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		return originalBigPhoto;
		
	}
		
}
