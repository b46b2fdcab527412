/*
 * Loads images and saves them as files, either under a Lorsatec folder in the public Pictures
 * directory (with temp and shared subfolders) or in the app cache. The path helpers build a fixed
 * path and call DataStorage.ensureDir on its folder first. The copy methods stream an existing
 * file to that place. The bitmap methods write through saveBtimapToFile as JPEG, and two of them
 * first check free space. The save and copy methods report failure by returning null rather than
 * throwing.
 */
package com.lorsatec.textgram.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.wcw.androidapi.DataStorage;
import com.wcw.utlis.BitmapUtlis;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Data {

	private static final String Lorsatec_Pic_Dir = "Lorsatec";

	public static Bitmap load(Context mContext, String path) {

		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		// ARGB_8888 asks for four bytes per pixel; the decoding itself is left to BitmapUtlis.load
		// with these options.
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapUtlis.load(mContext, path, mOptions);

	}
	
	/**
	 * 将图片加载到ImageView
	 * @Param: @param context
	 * @Param: @param path
	 * @Param: @param imageView
	 * @return 返回类型 void
	 */
	public static void load(Context context, String path, ImageView imageView) {
		BitmapUtlis.load(context, path, imageView, null);
	}

	/**
	 * All temp paths share Pictures/Lorsatec/temp/ and use a fixed file name. Every call returns the
	 * same path, so a later write overwrites an earlier one.
	 */
	public static String getHeadImgPathFromData() {

		String dir = DataStorage
				.getExternalStoragePublicDirectory("Pictures/")
				+ "/"
				+ Lorsatec_Pic_Dir + "/" + "temp" + "/";
		String path = dir + "headImg" + ".jpg";
		DataStorage.ensureDir(dir);

		return path;

	}
	
	/**
	 * Uses the same temp folder as the head image path. Each of the four temp helpers has its own
	 * fixed file name, so they do not overwrite one another.
	 */
	public static String getImgPathFromData() {

		String dir = DataStorage
				.getExternalStoragePublicDirectory("Pictures/")
				+ "/"
				+ Lorsatec_Pic_Dir + "/" + "temp" + "/";
		String path = dir + "tempImg" + ".jpg";
		DataStorage.ensureDir(dir);

		return path;

	}

        public static String getImgTempPathFromData(){

                String dir = DataStorage
                                .getExternalStoragePublicDirectory("Pictures/")
                                + "/"
                                + Lorsatec_Pic_Dir + "/" + "temp" + "/";
                String path = dir + "temp~img" + ".jpg";
                DataStorage.ensureDir(dir);

                return path;
        }

        public static String getHeadImgTempPathFromData(){

            String dir = DataStorage
                            .getExternalStoragePublicDirectory("Pictures/")
                            + "/"
                            + Lorsatec_Pic_Dir + "/" + "temp" + "/";
            String path = dir + "headImg~img" + ".jpg";
            DataStorage.ensureDir(dir);

            return path;
        }

	/**
	 * Copies imgPath into Pictures/Lorsatec/imgName in 1 KB chunks and overwrites any existing file.
	 * Returns null on any exception.
	 */
	public static String imgPathToPublicPicturesDir(String imgPath,
			String imgName) {
		String dir = DataStorage
				.getExternalStoragePublicDirectory("Pictures/")
				+ "/" + Lorsatec_Pic_Dir + "/";
		String path = dir + imgName;
		DataStorage.ensureDir(dir);
		try {
			InputStream fosfrom = new FileInputStream(imgPath);
			OutputStream fosto = new FileOutputStream(path);
			byte bt[] = new byte[1024];
			int c;
			// read returns -1 at end of file, which ends the loop, and only the filled part of the
			// buffer is written.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			fosfrom.close();
			fosto.close();
			return path;
		} catch (Exception ex) {
			return null;
		}

	}

	public static String imgPathToPublicPicturesDir(Bitmap bitmap, String imgName) {

		// 最小存储空间
		String path = null;
		// size is the byte count of a single pixel row. For a 1000-pixel-wide ARGB_8888 bitmap
		// that is 4000, so the check below needs 8000 free bytes.
		long size = bitmap.getRowBytes();

		File externalFile = DataStorage
				.getExternalStoragePublicDirectory("Pictures/");
		DataStorage.ensureDir(externalFile.getAbsolutePath() + "/" + Lorsatec_Pic_Dir + "/");
		long externalusableSpace = DataStorage.getUsableSpace(externalFile);

		// When space is short, path stays null and the method returns null without writing.
		if (externalusableSpace >= size * 2) {
			path = externalFile.getAbsolutePath() + "/" + Lorsatec_Pic_Dir + "/"
					+ imgName;

		}
		if (!TextUtils.isEmpty(path)) {
			boolean result = saveBtimapToFile(bitmap, path);
			if (!result) {
				path = null;
			}
		}
		return path;

	}

	/**
	 * 提供搞笑区保存图片
	 * 
	 * @param bitmap
	 * @param imgName
	 * @return
	 */
	public static String imgPathForFunnyCache(Context context, Bitmap bitmap,
			String imgName) {

		// 最小存储空间
		String path = null;
		long size = bitmap.getRowBytes();

		File file = context.getCacheDir();
		long usableSpace = DataStorage.getUsableSpace(file);
		File externalFile = DataStorage.getExternalCacheDir(context);
		long externalusableSpace = DataStorage.getUsableSpace(externalFile);
		// The internal cache wins when it has at least twice size. The external cache needs
		// strictly more than twice size. Example: with size 4000, 6000 bytes free internally and
		// 8000 externally, path stays null, because 8000 is not greater than 8000.
		if (context != null && (usableSpace >= size * 2)) {
			path = file.getAbsolutePath() + "/" + imgName;

		} else if (externalusableSpace > size * 2) {
			path = externalFile.getAbsolutePath() + "/" + imgName;
		}
		if (!TextUtils.isEmpty(path)) {
			boolean result = saveBtimapToFile(bitmap, path);
			if (!result) {
				path = null;
			}
		}
		return path;

	}

	/**
	 * Same copy as imgPathToPublicPicturesDir, but into Pictures/Lorsatec/shared/.
	 */
	public static String copyImgToWX(String imgPath, String weixinName) {

		String dir = DataStorage
				.getExternalStoragePublicDirectory("Pictures/")
				+ "/" + Lorsatec_Pic_Dir + "/" + "shared" + "/";
		String path = dir + weixinName;
		DataStorage.ensureDir(dir);
		try {
			InputStream fosfrom = new FileInputStream(imgPath);
			OutputStream fosto = new FileOutputStream(path);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			fosfrom.close();
			fosto.close();
			return path;
		} catch (Exception ex) {
			return null;
		}

	}
	
	/** 提供分享图片功能 */
	public static String imgPathShareToWX(Bitmap bitmap, String fileName) {

		String dir = DataStorage
				.getExternalStoragePublicDirectory("Pictures/")
				+ "/" + Lorsatec_Pic_Dir + "/" + "shared" + "/";
		String path = dir + fileName;
		DataStorage.ensureDir(dir);
		// No space check is made here; a failed write returns null.
		boolean result = saveBtimapToFile(bitmap, path);
		if (!result) {
			path = null;
		}
		return path;

	}
	
	public static boolean deleteBitmap(String path) {

		boolean result = false;
		try {
			File imgFile = new File(path);
			if (imgFile.exists()) {
				imgFile.delete();
			}

			// Returns true whether or not the file existed and whatever delete returned. It
			// returns false only when an exception is thrown, such as for a null path.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static boolean saveBtimapToFile(Bitmap mBitmap, String file) {

		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		boolean result = false;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap is compressed to JPEG at quality 80 in memory, then copied byte by byte
			// into the file through the buffered streams.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

			bis = new BufferedInputStream(new ByteArrayInputStream(
					baos.toByteArray()));

			int b;
			while ((b = bis.read()) != -1) {
				bos.write(b);

			}

			// Set only after every byte is written; a failure while closing, in finally, turns it
			// back to false.
			result = true;
		} catch (Exception e) {
			result = false;

		} finally {
			try {
				bos.close();
				bis.close();

			} catch (Exception e) {
				result = false;
			}

		}
		return result;

	}

}
