/*
 * Launches camera capture, gallery pick and crop activities under request codes 1024, 1025 and
 * 1026. It also builds and converts file Uri strings for a fixed folder on external storage, and
 * shrinks bitmaps by sampled decoding and JPEG quality steps. The Activity lives in a static field
 * that each constructor overwrites, so the most recently built instance decides which Activity
 * every instance method and getPathFromUri use; one must be constructed before those are called.
 * loadScaledBitmap and compressBitmap first decode only the bounds, pick an inSampleSize from the
 * longer side, decode again, then hand the bitmap to compressToLimit, which re-encodes it and
 * decodes it back.
 */
package com.pelvedor.gzq.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class CameraUtil
{
    private static String TAG = "CameraUtil";
    /**
     * Built once when the class loads, from the external storage root plus a fixed folder name;
     * takePhoto, saveBitmapToFile and fileUri all point here.
     */
    public static final String CAMERA_DIR = Environment.getExternalStorageDirectory().getPath() + "/gaizhuangquan";

    public ImageView imageView;
    public static String imagePath = null;
    /**
     * Static, so every instance and the static helpers share it; each constructor replaces it.
     */
    public static Activity activity;

    public CameraUtil(Activity activity)
    {
        CameraUtil.activity=activity;
    }

    public CameraUtil(Activity activity,ImageView imageView)
    {
        CameraUtil.activity=activity;
        this.imageView=imageView;
    }

    /**
     * 拍照并保存
     */
    public String takePhoto(String uri) {
        // The camera app writes through the Uri into this folder, so the folder must exist before
        // the intent is sent; mkdirs also creates missing parents.
        File dir = new File(CAMERA_DIR);
        if (!dir.exists())
            dir.mkdirs();
        Uri photoUri= Uri.parse(uri);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("android.intent.extra.videoQuality", 0);
        // The 1024 request code lets the Activity tell this result apart from the gallery (1025)
        // and crop (1026) results when they come back.
        activity.startActivityForResult(intent, 1024);
        // Returns the parsed Uri as a string so the caller can find the photo once the result
        // arrives; the photo is only written when the camera app finishes.
        return photoUri.toString();
    }

    /**
     * 从相册选择图片
     */
    public void pickFromGallery()
    {
            LogHelper.debug(TAG, "select picture from phone!===========>");
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra("return-data", false);
            activity.startActivityForResult(intent, 1025);
            LogHelper.debug(TAG, "select picture from phone!<===========");
    }

    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop","true");
        // A 1:1 box with a 300x300 output gives a square image, and return-data asks for the
        // cropped image inside the result Intent.
        intent.putExtra("aspectX", 1);  //裁减框的宽高比例
        intent.putExtra("aspectY", 1);  //裁减框的宽高比例
        intent.putExtra("outputX", 300);    //输出的图片宽度
        intent.putExtra("outputY", 300);    //输出的图片高度
        intent.putExtra("return-data",true); //将裁减返回值
        intent.putExtra("noFaceDetection", true); //face detection

        activity.startActivityForResult(intent, 1026);
    }

    /**
     * Reads the path stored in the MediaStore DATA column for a content Uri, taking the first row;
     * it uses the static activity for the ContentResolver.
     */
    public static String getPathFromUri(Uri uri) {
        String[] projection={MediaStore.Images.Media.DATA};
        Cursor cursor=activity.getContentResolver().query(uri, projection, null, null, null);
        int index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(index);
        cursor.close();
        return path;
    }

    /**
     * 产生新的文件路径
     */
    public static String newPhotoUri() {
        // A UUID without hyphens is 32 hex characters, so names look like pic_ plus 32 hex digits
        // plus .jpeg, making a clash with an earlier photo unlikely.
        String fileName= "pic_" + UUID.randomUUID().toString().replace("-", "") +".jpeg";

        return fileUri(fileName);
    }


    public static String fileUri(String fileName) {
        return "file://" + CAMERA_DIR + "/" + fileName;
    }

    public static String normalizeFileUri(String fileUri) {
        if (null != fileUri)
        {
            fileUri = fileUri.trim();
            if ("".equals(fileUri))
                return null;

            if (!fileUri.startsWith("file://") && !fileUri.startsWith("http")) {
                fileUri = "file://" + fileUri;
            }
        }
        else
            return null;
        return fileUri;
    }

    public static String stripFileScheme(String fileUri)
    {
        if (null == fileUri)
        {
            return null;
        }
        return fileUri.replace("file://", "");
    }
    //将BitMap写文件
    public static File saveBitmapToFile(Bitmap bitmap, String filePath) throws IOException {

        // Only CAMERA_DIR is created, and with mkdir, so its parent must already exist; a filePath
        // in another folder needs that folder to exist already.
        File dir = new File(CAMERA_DIR);
        if (!dir.exists())
            dir.mkdir();
        File file = new File(filePath);
        // The return value is ignored: an existing file is reused, and FileOutputStream truncates
        // it.
        file.createNewFile();

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        // PNG is lossless, so the quality argument has no effect and any alpha channel is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
        bos.close();
        return file;
    }

    /**
     * Rotation is about the origin and createBitmap sizes the result to the rotated bounds, so 90
     * or 270 degrees swap the sides, e.g. 400x300 becomes 300x400; filtering smooths other angles.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Sample size comes from the longer side. Example: 3000x2000 gives 3000/480 = 6.25, truncated
     * to 6. The decoder may round that down to a power of two. Square images are sampled by
     * their height. The result is then passed to compressToLimit.
     */
    public static Bitmap loadScaledBitmap(String fileName) {
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated, so the size is known before the real decode.
        factoryOptions.inJustDecodeBounds = true;
        // bitmap为空 参数符合要求
        BitmapFactory.decodeFile(fileName, factoryOptions);
        factoryOptions.inJustDecodeBounds = false;
        // 约定宽或高最大值
        float wDesire = 480;
        float hDesire = 800;
        int outW = factoryOptions.outWidth;
        int outH = factoryOptions.outHeight;

        LogHelper.debug(TAG, "out width:" + outW + "\tout height:" + outH);

        int scaleRate = 1;
        // Landscape images are checked against 480 and portrait or square ones against 800, e.g.
        // 1080x1920 gives 1920/800 = 2.4, truncated to 2; an image within its limit keeps
        // scaleRate 1.
        if (outW > outH && outW > wDesire) {
            // 宽度大
            scaleRate = (int) (factoryOptions.outWidth / wDesire);
        } else if (outW <= outH && outH > hDesire) {
            scaleRate = (int) (factoryOptions.outHeight / hDesire);
        }

        factoryOptions.inSampleSize = scaleRate > 0 ? scaleRate : 1;
        Bitmap bm = BitmapFactory.decodeFile(fileName, factoryOptions);

        // A file that cannot be decoded gives null here, and null is returned without compressing.
        if (bm != null) {
            bm = compressToLimit(bm, 250);
        } else {
            return null;
        }

        return bm;
    }

    /** 将图片按宽度采样后缩放到固定的 640x320 尺寸 */
    public static Bitmap loadBitmapFixedWidth(String fileName) {
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        factoryOptions.inJustDecodeBounds = true;
        // bitmap为空 参数符合要求
        BitmapFactory.decodeFile(fileName, factoryOptions);
        factoryOptions.inJustDecodeBounds = false;

        int outW = factoryOptions.outWidth;
        int outH = factoryOptions.outHeight;

        // 水平缩放比例
        int scaleRate = (int) (factoryOptions.outWidth / 640.0F);
        factoryOptions.inSampleSize = scaleRate;

        Bitmap tempBitmap = BitmapFactory.decodeFile(fileName, factoryOptions);
        int w = tempBitmap.getWidth();
        int h = tempBitmap.getHeight();
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = 640.0F / w;
        float scaleHeight = 320.0F / h;
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, w, h, matrix, true);

        return bitmap;
    }

    /** 按图片大小分档进行质量压缩 */
    public static Bitmap compressToLimit(Bitmap bit, int limitedSize) throws NullPointerException {
        // 将bitmap放入字节数组中 用JPEG模式
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // 如果图片的大小大于limitedSize KB
        if (bos.toByteArray().length / 1024 > limitedSize) {
            // 如果图片的大小大于200KB 至 300KB范围 重置bytros即重置bytearrayoutputstream清除缓冲区
            if (bos.toByteArray().length / 1024 > 200 && bos.toByteArray().length / 1024 <= 300) {
                // The bands read the quality-100 size, and the single new encode at the band's
                // quality is not measured again.
                bos.reset();
                // 质量压缩，这时候options的范围:0~100 100是最高质量
                bit.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            }
            // 如果图片的大小大于300KB至 400KB范围
            else if (bos.toByteArray().length / 1024 > 300 && bos.toByteArray().length / 1024 <= 400) {
                bos.reset();
                bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            }
            // 如果图片的大小大于400KB 至 500KB范围
            else if (bos.toByteArray().length / 1024 > 400 && bos.toByteArray().length / 1024 <= 500) {
                bos.reset();
                bit.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            }
            // 如果图片的大小大于500KB 至 1000KB范围
            else if (bos.toByteArray().length / 1024 > 500 && bos.toByteArray().length / 1024 <= 1000) {
                bos.reset();
                bit.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            }
            // 如果图片的大小大于1000KB 一直到 小于等于limitedSize KB或质量降到10时停止
            else if (bos.toByteArray().length / 1024 > 1000) {
                int options = 100;
                // Trace: the first pass repeats quality 100, then 90, 80 and so on; after the
                // quality-10 encode, options drops to 0 and the loop breaks, so 10 is the lowest
                // quality tried.
                while (bos.toByteArray().length / 1024 > limitedSize) { // 循环判断如果压缩后图片是否大于limitedSize kb,大于继续压缩
                    bos.reset();// 重置baos即清空baos
                    bit.compress(Bitmap.CompressFormat.JPEG, options, bos);// 这里压缩options%，把压缩后的数据存放到baos中
                    options -= 10;
                    if (options < 10) {
                        break;
                    }
                }
            }
        }
        // Decoding the JPEG bytes produces a new Bitmap; the input bitmap is not recycled here.
        Bitmap reduceBit = BitmapFactory.decodeStream(new ByteArrayInputStream(bos.toByteArray()), null, null);
        return reduceBit;
    }

    /**
     * Same sampling as loadScaledBitmap, then quality steps down by 10 from 100 until the JPEG is
     * at most 250KB or quality 10 is reached. The first pass repeats the quality-100 encode.
     */
    public static byte[] compressFileToBytes(String filename) {
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        factoryOptions.inJustDecodeBounds = true;
        // bitmap为空 参数符合要求
        BitmapFactory.decodeFile(filename, factoryOptions);
        factoryOptions.inJustDecodeBounds = false;
        // 约定宽或高最大值
        float wDesire = 480;
        float hDesire = 800;
        int outW = factoryOptions.outWidth;
        int outH = factoryOptions.outHeight;

        LogHelper.debug(TAG, "out width:" + outW + "\tout height:" + outH);

        int scaleRate = 1;
        if (outW > outH && outW > wDesire) {
            // 宽度大
            scaleRate = (int) (factoryOptions.outWidth / wDesire);
        } else if (outW <= outH && outH > hDesire) {
            scaleRate = (int) (factoryOptions.outHeight / hDesire);
        }

        factoryOptions.inSampleSize = scaleRate > 0 ? scaleRate : 1;
        Bitmap reduceBit = BitmapFactory.decodeFile(filename, factoryOptions);
        // Null when the file cannot be decoded.
        if (reduceBit == null) {
            return null;
        }

        // Unlike loadScaledBitmap, the JPEG bytes themselves are returned, not decoded back into a
        // Bitmap.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        reduceBit.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        int options = 100;
        // Whole KB from integer division; if even quality 10 stays above 250 KB, those quality-10
        // bytes are returned.
        while (outputStream.toByteArray().length / 1024 > 250) {// 循环判断如果压缩后图片是否大于250kb,大于继续压缩
            outputStream.reset();/* reset清空outputstream */
            reduceBit.compress(Bitmap.CompressFormat.JPEG, options, outputStream);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
            if (options < 10) {
                break;
            }
        }

        return outputStream.toByteArray();
    }

    /** 如果图片超过1M，则先按50%质量压缩，再按尺寸采样并压缩 */
    public static Bitmap compressBitmap(Bitmap bitmapSource) {
        int oneMbInKb = 1024;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmapSource.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        int sourceSizeInKb = byteArrayOutputStream.toByteArray().length / 1024;
        // Example: a 1500 KB quality-100 encode is replaced by a quality-50 encode, while 1024 KB
        // or less keeps the quality-100 bytes.
        if (sourceSizeInKb > oneMbInKb)// 大于1024K
        {
            byteArrayOutputStream.reset();
            bitmapSource.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode, so bitmap is null here and only outWidth and outHeight are read.
        Bitmap bitmap = BitmapFactory.decodeStream(byteArrayInputStream, null, options);
        options.inJustDecodeBounds = false;
        float wDesire = 480f;
        float hDesire = 800f;
        int outW = options.outWidth;
        int outH = options.outHeight;

        int scaleRate = 1;
        if (outW > outH && outW > wDesire) {
            // 宽度大
            scaleRate = (int) (options.outWidth / wDesire);
        } else if (outW <= outH && outH > hDesire) {
            scaleRate = (int) (options.outHeight / hDesire);
        }

        options.inSampleSize = scaleRate > 0 ? scaleRate : 1;
        // RGB_565 uses two bytes per pixel instead of four and drops any alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // The bounds pass already read the first stream, so the real decode needs a fresh stream
        // over the same bytes.
        byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        bitmap = BitmapFactory.decodeStream(byteArrayInputStream, null, options);

        // The limit here is 200 KB, against 250 KB in loadScaledBitmap.
        bitmap = compressToLimit(bitmap, 200);

        return bitmap;
    }
}
