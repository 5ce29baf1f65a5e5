/*
 * Decodes, shrinks and saves Android bitmaps. Base64 strings become bitmaps, and bitmaps are
 * written to files as PNG. For map thumbnails, the image is first re-encoded as JPEG until it is
 * at most half its full-quality size. It is then downsampled on decode by a whole factor toward
 * 420 by 315, re-encoded at lower JPEG quality, and written as PNG. Other helpers build in-memory
 * thumbnails with ThumbnailUtils.extractThumbnail. Save methods print I/O exceptions and report
 * failure as false.
 */
package com.velrerix.coreservice.robotcontrolsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.velrerix.delivery.common.utils.LogUtils;
import com.velrerix.delivery.common.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final int HEIGHT = 100;// 100
    private static final int MIDDLE = 50;// 50

    /**
     * Returns null for a null or empty string, when decoding yields no bytes, or when
     * BitmapFactory cannot read the bytes as an image.
     */
    public static Bitmap decodeBitmapFromBase64(String base64Str) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(base64Str)) {
            byte[] data = Base64Utils.decode(base64Str);

            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        return bitmap;
    }

    /**
     * @param quality 0 - 100
     */
    public static boolean saveBitmapAsPng(Bitmap bitmap, File file, int quality) {
        // The result is whatever Bitmap.compress reports; it is also false when the file cannot be
        // opened, with the exception printed.
        FileOutputStream fos = null;

        boolean result = false;
        try {
            fos = new FileOutputStream(file);
            result = bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);// (0
            // -
            // 100)压缩文件
            fos.flush();
            Closer.close(fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean saveBitmapAsPng(Bitmap bitmap, File file) {

        return saveBitmapAsPng(bitmap, file, 100);
    }

    public static boolean saveBitmapAsPngThumbnail(Bitmap bitmap, File file) {

        return compressBitmapAsPng(bitmap, file, 50, 0);

    }

    /**
     * Encodes as JPEG at quality. If maxSize is positive, it re-encodes 10 points lower while the
     * output exceeds maxSize and quality is at least 5. Starting at 50, the tries are 40, 30, 20,
     * 10 and 0, so the output can still exceed maxSize. Returns the last encoding decoded back
     * into a bitmap, or null if that decode fails.
     */
    private static Bitmap compressImage(Bitmap image, int quality, int maxSize) {
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = quality;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，把压缩后的数据存放到baos中
        if (maxSize > 0) {
            while (baos.toByteArray().length > maxSize && options >= 5) { // 循环判断如果压缩后图片是否大于maxSize,大于继续压缩
                baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
                options -= 10;// 图片质量每次减少10
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

        StreamUtils.closeStream(isBm);
        StreamUtils.closeStream(baos);

        return bitmap;
    }


    public static boolean compressBitmapAsPng(Bitmap bitmap, File file, int quality, int maxSize) {
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bais = null;

        boolean result = false;

        try {

            fos = new FileOutputStream(file);
            result = bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            fos.flush();
            Closer.close(fos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // Closing again here covers a flush that throws before Closer.close runs.
            StreamUtils.closeStream(fos);
            StreamUtils.closeStream(bais);
            StreamUtils.closeStream(baos);
        }

        return result;
    }

    /**
     * Returns false without writing for a null or recycled input. The input bitmap is never
     * recycled here; only the intermediate bitmaps are.
     */
    public static boolean saveMapThumbnail(Bitmap inputBitmap, File file, boolean recycleInput) {

        if (inputBitmap == null || inputBitmap.isRecycled()) {
            return false;
        }

        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream isBm = null;

        boolean result = false;

        Bitmap bitmap = null;

        int quality = 100;
        baos = new ByteArrayOutputStream();
        // A full-quality JPEG encoding sets the size baseline, and maxSize is half of it: for
        // example, 200000 bytes gives 100000.
        inputBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        int len = baos.toByteArray().length;

        LogUtils.d("UMapManager inputBitmap bytes.len: " + len);

        int maxSize = (int) (len * 0.5f);

        // Only a baseline of 0 or 1 byte truncates to 0; in that case 30720 bytes are used
        // instead.
        if (maxSize <= 0) {
            maxSize = 30 * 1024;
        }

        // Same quality-stepping loop as compressImage, starting from 100. It stops once the data
        // fits or after the attempt at quality 0.
        while (baos.toByteArray().length > maxSize && quality >= 5) { // 循环判断如果压缩后图片是否大于maxSize,大于继续压缩
            baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
            quality -= 10;// 图片质量每次减少10
            inputBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode returns null and only fills outWidth and
        // outHeight, so bitmap stays null until the second decode.
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 315f;// 这里设置高度为315f
        float ww = 420f;// 这里设置宽度为420f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Example: 1600 by 1200 gives be = (int)(1600 / 420) = 3. Android rounds inSampleSize down
        // to a power of two, so it decodes at half size, 800 by 600. Square images match neither
        // branch and keep be = 1.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        // Re-encodes the sampled bitmap as JPEG starting from quality 50, against the same
        // maxSize. If that decode returns null, the sampled bitmap is saved instead.
        Bitmap finalBitmap = compressImage(bitmap, 50, maxSize);
        if (finalBitmap == null) {
            finalBitmap = bitmap;
        }

        try {
            fos = new FileOutputStream(file);
            // Written as PNG, so the file keeps the JPEG-reduced pixels without further loss.
            result = finalBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.flush();
            Closer.close(fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            StreamUtils.closeStream(fos);
            StreamUtils.closeStream(isBm);
            StreamUtils.closeStream(baos);


            // When compressImage returned null, finalBitmap and bitmap are the same object. It is
            // recycled here, and the isRecycled check below skips it.
            if (finalBitmap != null && finalBitmap != inputBitmap
                    && !finalBitmap.isRecycled()) {
                finalBitmap.recycle();
            }
            if (bitmap != null && bitmap != inputBitmap
                    && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return result;
    }

    /**
     * Starts from half the original size. It then shrinks width in 15% truncating steps until it
     * is at most 420 (portrait), or height until it is below 315 (landscape or square). The other
     * side is scaled by the same ratio. Example: 1024 by 2048 gives widths 512, 435 and 369, and
     * height 2048 × 369 / 1024 = 738.
     */
    public static Bitmap createMapThumbnail(Bitmap inputBitmap, boolean recycleInput) {

        if (inputBitmap == null || inputBitmap.isRecycled()) {
            return null;
        }

        float originW = (float) inputBitmap.getWidth();// 得到图片的宽，高
        float originH = (float) inputBitmap.getHeight();

        int width = (int) (originW * 0.5);
        int height = (int) (originH * 0.5);

        if (width < height) {
            while (width > 420) {
                width = (int) (width * 0.85);
            }
            float scaleSize = (float) width / originW;
            height = (int) (originH * scaleSize);
        } else {
            while (height >= 315) {
                height = (int) (height * 0.85);
            }
            float scaleSize = (float) height / originH;
            width = (int) (originW * scaleSize);
        }

        int option = recycleInput ? ThumbnailUtils.OPTIONS_RECYCLE_INPUT : 0;

        // extractThumbnail scales and center-crops to the requested size; OPTIONS_RECYCLE_INPUT
        // lets it recycle the input bitmap.
        return ThumbnailUtils.extractThumbnail(inputBitmap, width, height, option);
    }

    /**
     * Sizes above the original are clamped to it, and zero or negative sizes become half the
     * original. For an 800-wide input, width 1000 gives 800 and width 0 gives 400. Width and
     * height are set independently, so extractThumbnail crops when the aspect ratio changes.
     */
    public static Bitmap createThumbnail(Bitmap inputBitmap, int width, int height, boolean recycleInput) {

        if (inputBitmap == null || inputBitmap.isRecycled()) {
            return null;
        }

        int originW = inputBitmap.getWidth();// 得到图片的宽，高
        int originH = inputBitmap.getHeight();

        if (width > originW) {
            width = originW;
        } else if (width <= 0) {
            width = (int) (originW * 0.5);
        }


        if (height > originH) {
            height = originH;
        } else if (height <= 0) {
            height = (int) (originH * 0.5);
        }

        int option = recycleInput ? ThumbnailUtils.OPTIONS_RECYCLE_INPUT : 0;

        return ThumbnailUtils.extractThumbnail(inputBitmap, width, height, option);
    }
}
