/*
 * Resizes, rotates, copies and saves JPEG images on local storage. The path-based resizers first
 * read only the image bounds and divide the longer side by a target edge (640, or 100 for the
 * header variant). When that ratio is under 1.2 they move the file unchanged; otherwise they
 * decode a subsampled copy, re-encode it to the destination and delete the source. getBitmap
 * applies the same sizing in memory and rotateImage builds on it. copyFileTo, delFile and
 * ensureFileDir are shared helpers, and ensureFileDir runs before writes so that parent folders
 * exist. Most methods catch exceptions and report no error.
 */
package com.lorsatec.textgram.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片编辑类
 */
public class ImageManager {

    /**
     * Target length in pixels for the longer side in WriteFileEx, getBitmap and writeFileEx.
     */
    public static final int MAX_WITHD = 640;

    /**
     * 图片压缩 src :要压缩的图片路径 dst：压缩后的图片路径
     */
    public static void WriteFileEx(String src, String dst) {
        // Creates dst's folders and an empty dst file first, so dst exists even if the steps below
        // fail or throw; exceptions below are swallowed and never reach the caller.
        ensureFileDir(dst);
        try {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes only the size, not the pixels. If src can't be decoded the size is zero or
            // negative, the ratio ends below 1.2 and the file is moved unchanged.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, opts);
            int w = opts.outWidth;
            int h = opts.outHeight;

            int newWidth,newHeight=0;
            double max = MAX_WITHD;
            double max2,max3 = 1;
            // 根据比例取新尺寸
            if (w > h) {
                max2 = ((double) w) / max;
                max3 = h / max2;
                newWidth=MAX_WITHD;
                newHeight=(int)  Math.rint(max3);
                max3 = max2;
            } else {
                max2 = ((double) h) / max;
                max3 = w / max2;
                newHeight=MAX_WITHD;
                newWidth=(int)  Math.rint(max3);
                max3 = max2;
            }
            // 简单的满足1.2倍进行一下压缩，多数不需要压缩
            if (max3 < 1.2) {
                File file = new File(src);
                File newfile = new File(dst);
                // renameTo moves src in one step. Only if it fails is the file copied, and src is
                // then deleted only when the copy succeeded.
                if (!file.renameTo(newfile) && copyFileTo(src, dst)) {
                    delFile(src);
                }
            }
            else {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // The sample size is the whole part of the ratio plus one, e.g. 4.6875 gives 5.
                // The decoder shrinks by this factor, so the result is near the computed size, not
                // exactly 640.
                newOpts.inSampleSize = (int) (max3) + 1;
                newOpts.inJustDecodeBounds = false;
                newOpts.inPurgeable = true;
                newOpts.outHeight = newHeight;
                newOpts.outWidth = newWidth;
                Bitmap bm = BitmapFactory.decodeFile(src, newOpts);
                if (bm != null) {
                    File f = new File(dst);
                    OutputStream os = new FileOutputStream(f);
                    // Re-encoded as JPEG at quality 100; src is deleted only after a non-null
                    // decode and a write without exceptions.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.close();
                    bm.recycle();
                    delFile(src);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Same flow as WriteFileEx with a 100 px target: images whose longer side is under 120 px are
     * moved unchanged, larger ones are subsampled and re-encoded at JPEG quality 100. Example:
     * 400x300 gives ratio 4 and sample size 5.
     */
    public static void WriteHeaderFileEx(String src, String dst) {
        ensureFileDir(dst);
        try {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, opts);
            int w = opts.outWidth;
            int h = opts.outHeight;

            int newWidth,newHeight=0;
            double max = 100;
            double max2,max3 = 1;
            // 根据比例取新尺寸
            if (w > h) {
                max2 = ((double) w) / max;
                max3 = h / max2;
                newWidth=100;
                newHeight=(int)  Math.rint(max3);
                max3 = max2;
            } else {
                max2 = ((double) h) / max;
                max3 = w / max2;
                newHeight=100;
                newWidth=(int)  Math.rint(max3);
                max3 = max2;
            }

            // 简单的满足1.2倍进行一下压缩，多数不需要压缩
            if (max3 < 1.2) {
                File file = new File(src);
                File newfile = new File(dst);
                if (!file.renameTo(newfile) && copyFileTo(src, dst)) {
                    delFile(src);
                }
            }
            else {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inSampleSize = (int) (max3) + 1;
                newOpts.inJustDecodeBounds = false;
                newOpts.inPurgeable = true;
                newOpts.outHeight = newHeight;
                newOpts.outWidth = newWidth;
                Bitmap bm = BitmapFactory.decodeFile(src, newOpts);
                if (bm != null) {
                    File f = new File(dst);
                    OutputStream os = new FileOutputStream(f);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.close();
                    bm.recycle();
                    delFile(src);
                }
            }
        }
        catch (Exception e) {
        }
    }
    /**
     * 图片压缩 src :要压缩的图片路径 dst：压缩后的图片路径
     */
    public static Bitmap getBitmap(String src) {
        // Uses the same 640 px ratio test as WriteFileEx. Below 1.2 the full image is decoded, so
        // a caller can get up to 767 px on the longer side; above it a subsampled image is
        // returned.
        Bitmap bm=null;
        try {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, opts);
            int w = opts.outWidth;
            int h = opts.outHeight;

            int newWidth,newHeight=0;
            double max = MAX_WITHD;
            double max2,max3 = 1;
            // 根据比例取新尺寸
            if (w > h) {
                max2 = ((double) w) / max;
                max3 = h / max2;
                newWidth=MAX_WITHD;
                newHeight=(int)  Math.rint(max3);
                max3 = max2;
            } else {
                max2 = ((double) h) / max;
                max3 = w / max2;
                newHeight=MAX_WITHD;
                newWidth=(int)  Math.rint(max3);
                max3 = max2;
            }
            // 简单的满足1.2倍进行一下压缩，多数不需要压缩
            if (max3 < 1.2) {
                bm = BitmapFactory.decodeFile(src);
            }
            else {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inSampleSize = (int) (max3) + 1;
                newOpts.inJustDecodeBounds = false;
                newOpts.inPurgeable = true;
                newOpts.outHeight = newHeight;
                newOpts.outWidth = newWidth;
                // src is only read; any failure returns null.
                bm = BitmapFactory.decodeFile(src, newOpts);
                if (bm==null) {
                    
                    bm=null;
                }
            }
        }
        catch (Exception e) {
            bm=null;
        }
        return bm;
    }
    
    /**
     * 确保目录存在
     */
    public static void ensureFileDir(String dst) {
        // Leaves an existing path untouched. If dst has no parent folder, getParent returns null,
        // the File constructor throws, and the catch leaves the file uncreated.
        File file = new File(dst);
        if (!file.exists()) {
            try {
                File myDir = new File(file.getParent());
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                file.createNewFile();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * 图片旋转
     * @param dst
     * @param ScaleAngle 旋转次数
     */
    public static void rotateImage(String src, String dst, int ScaleAngle) {
        // Goes through getBitmap, so a large bitmap is downsampled to about 640 on the longest
        // side.
        Bitmap sBmp=getBitmap(src);
        // A null bitmap (src unreadable) means nothing is written and src is kept.
        if (sBmp!=null) {
            // 旋转
            if (ScaleAngle % 4 == 0)
                ScaleAngle = 0;
            // ScaleAngle counts quarter turns: 1 gives 90 degrees, and 5 gives 450, which is the
            // same as 90. Negative values turn the other way; the step above only zeroes multiples
            // of 4.
            Matrix matrix = new Matrix();
            matrix.setRotate(ScaleAngle * 90);
            int width = sBmp.getWidth();
            int height = sBmp.getHeight();
            Bitmap resizeBM = Bitmap.createBitmap(sBmp, 0, 0, width, height, matrix,
                    true);
            File f = new File(dst);
            try {
                OutputStream os = new FileOutputStream(f);
                // JPEG at quality 80. On an IO error the stack trace is printed and src is kept.
                resizeBM.compress(Bitmap.CompressFormat.JPEG, 80, os);
                os.close();
                // src is deleted only after dst was written.
                delFile(src);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            resizeBM.recycle();
        }
    }

    /** 将图片保存到外部缓存目录 */
    public static boolean saveBitmap2SDCardCashDir(Context context, Bitmap bmp,
            String strDir, String strFileName) {
        // Returns false without writing when the context, the external cache dir or bmp is
        // missing. It returns true only after the bytes were written and the stream closed.
        boolean isSuc = false;
        if (context == null) {
            return isSuc;
        }
        File sdFile = context.getExternalCacheDir();
        if (sdFile == null || !sdFile.exists()) {
            return isSuc;
        }
        StringBuffer buffer = new StringBuffer(sdFile.getAbsolutePath());
        // Empty dir or file-name parts are skipped; with neither given, the target path is the
        // cache dir itself.
        if (!TextUtils.isEmpty(strDir)) {
            buffer.append(File.separator);
            buffer.append(strDir);
        }
        if (!TextUtils.isEmpty(strFileName)) {
            buffer.append(File.separator);
            buffer.append(strFileName);
        }
        final String strAbsoluteFileName = buffer.toString();
        if (bmp == null || TextUtils.isEmpty(strAbsoluteFileName)) {
            return isSuc;
        }
        try {
            ensureFileDir(strAbsoluteFileName);
            File file = new File(strAbsoluteFileName);
            FileOutputStream fs;
            fs = new FileOutputStream(file);
            // The whole JPEG is first built in memory at quality 90.
            byte[] aData = changeBitmap2Array(bmp);
            fs.write(aData);
            fs.flush();
            fs.close();
            isSuc = true;
        }
        catch (Exception e) {
            Trace.log("save img error!");
        }
        return isSuc;
    }

    public static byte[] changeBitmap2Array(Bitmap bmp) {
        // A null bmp throws here; saveBitmap2SDCardCashDir calls this inside its try, so there it
        // only leads to a false result.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * 图片压缩 src :要压缩的图片 dst：压缩后图片存储的路径 边长如果大于1.2倍 640，像素压缩处理
     */
    public static void writeFileEx(Bitmap src, String dst) {
        ensureFileDir(dst);
        try {

            // bm is the caller's bitmap itself. In the under-1.2 branch it is recycled, so the
            // caller must not draw src after this call in that case.
            Bitmap bm = src;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            int w = bm.getWidth();
            int h = bm.getHeight();

            int newWidth,newHeight=0;
            double max = MAX_WITHD;
            double max2,max3 = 1;
            // 根据比例取新尺寸
            if (w > h) {
                max2 = ((double) w) / max;
                max3 = h / max2;
                newWidth=MAX_WITHD;
                newHeight=(int)  Math.rint(max3);
                max3 = max2;
            } else {
                max2 = ((double) h) / max;
                max3 = w / max2;
                newHeight=MAX_WITHD;
                newWidth=(int)  Math.rint(max3);
                max3 = max2;
            }
            // 简单的满足1.2倍进行一下压缩，多数不需要压缩
            if (max3 < 1.2) {
                File f = new File(dst);
                OutputStream os = new FileOutputStream(f);
                bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
                os.close();
                bm.recycle();
            }else{
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inSampleSize = (int) (max3) + 1;
                newOpts.inJustDecodeBounds = false;
                newOpts.inPurgeable = true;
                newOpts.outHeight = newHeight;
                newOpts.outWidth = newWidth;
                // createScaledBitmap does the real resize, without filtering. Only the scaled copy
                // is recycled; src stays owned by the caller.
                Bitmap bm1=Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
                if (bm1!=null) {
                    File f = new File(dst);
                    OutputStream os = new FileOutputStream(f);
                    bm1.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    os.close();
                    bm1.recycle();
                }
            }

        }
        catch (Exception e) {

        }
    }

    /**
     * 拷贝文件到指定目录
     * @param srcFileName 原始文件
     * @param destFileName 目标文件
     * @return 任一方为目录或拷贝失败时为false，否则为true
     */
    public static boolean copyFileTo(String srcFileName, String destFileName) {
        // Creates dest's folders and an empty dest first, then streams the data in 1 KB chunks.
        // Returns false if either path is a directory, or if any IO step throws, in which case the
        // dest path is logged.
        boolean isSuc = true;
        try {
            ensureFileDir(destFileName);
            File srcFile = new File(srcFileName);
            File destFile = new File(destFileName);
            if (!srcFile.isDirectory() && !destFile.isDirectory()) {
                FileInputStream fis = new FileInputStream(srcFile);
                FileOutputStream fos = new FileOutputStream(destFile);
                byte[] buf = new byte[1024];
                int readLen = 0;
                while ((readLen = (fis.read(buf))) != -1) {
                    fos.write(buf, 0, readLen);
                }
                fos.flush();
                fos.close();
                fis.close();
                isSuc = true;
            }
            else {
                isSuc = false;
            }
        }
        catch (Exception e) {
            isSuc = false;
            Trace.log("copyFileTo fail: " + destFileName);
        }
        return isSuc;
    }

    public static void delFile(String strFileName) {

        try {
            // A missing file is ignored and delete's result is not checked, so a failed delete
            // goes unnoticed.
            File myFile = new File(strFileName);
            if (myFile.exists()) {
                myFile.delete();
            }
        }
        catch (Exception e) {
        }
    }
    
    /**
     * Input codes recognised by getOrientation.
     */
    public static final int ORIENTATION_LEFT = 1;
    public static final int ORIENTATION_RIGHT = 3;
    public static final int ORIENTATION_BOTTOM = 6;
    public static final int ORIENTATION_TOP = 8;
    
    /**
     * Maps codes to degrees: 1 gives 0, 3 gives 180, 6 gives 90 and 8 gives 270; any other value
     * gives 0.
     */
    public static int getOrientation(int orien) {
        int ret =0;
        switch (orien) {
            case ORIENTATION_LEFT:
                ret=0;
                break;
            case ORIENTATION_RIGHT:
                ret=180;
                break;
            case ORIENTATION_BOTTOM:
                ret=90;
                break;
            case ORIENTATION_TOP:
                ret=270;
            default:
                break;
        }
        return ret;
    }
}
