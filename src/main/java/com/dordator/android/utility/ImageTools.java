/*
 * Photo helpers that read the EXIF rotation, rotate a Bitmap or scale and rotate it with one
 * Matrix, and write a Bitmap as JPEG. The transforms build a new Bitmap, except when
 * rotaingImageView has nothing to do and hands back its input.
 */
package com.dordator.android.utility;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照/相册图片的旋转、缩放与保存
 */
public class ImageTools {

    /**
     * 读取照片EXIF中的旋转角度（0、90、180、270），读不到时为0
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also land here, so only pure rotations are
                // reported.
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 按角度旋转图片
     */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        if (degree == 0 || bitmap == null) {
            // Returns the same instance, not a copy, so the caller must not recycle the input in
            // this case.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The final true turns on filtering when the pixels are resampled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩放到 width x height（旋转前的宽高），再按角度旋转
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, float width, float height, int degree) {
        Matrix matrix = new Matrix();
        // The scale factors are computed from the source size, and the rotation comes after, so
        // width and height describe the unrotated image: a 4000x3000 source with 800, 600 and 90
        // degrees ends up 600x800.
        matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以JPEG保存到 path + name（path 以分隔符结尾），目录不存在时创建
     */
    public static void savePhotoToSDCard(Bitmap bitmap, String path, String name, int quality) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            // quality is the JPEG quality from 0 to 100. Errors are only printed, so the caller
            // cannot tell whether the file was written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
