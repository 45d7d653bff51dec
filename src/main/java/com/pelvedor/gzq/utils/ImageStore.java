/*
 * Finds or creates a folder for images, preferring external storage under the package name and
 * falling back to the app's internal files folder. It reads and writes bitmaps there as whole-file
 * byte arrays. One shared instance keeps the Context given on the first getInstance call; later
 * calls get the same object and their Context goes unused. The static helpers decode byte arrays
 * at a reduced sample size and cut rounded corners without touching that state, and saveHeadPhoto
 * writes a fixed-name JPEG into a folder, replacing any earlier one.
 */
package com.pelvedor.gzq.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStore
{
    public static final String IMAGES_DIR = "images";
    public static final String TEMP_PHOTO_NAME = "temp.jpg";
    public static final String HEAD_PHOTO_NAME = "head_photo.jpg";
    private Context context;
    private static ImageStore instance = null;
    private ImageStore(Context context)
    {
        this.context = context;
    }

    /**
     * Checks once without the lock and again inside it, so only the first caller to find no
     * instance builds one.
     */
    public static ImageStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageStore.class) {
                if (instance == null) {
                    instance = new ImageStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null input returns null. The bounds pass fills outWidth and outHeight, calculateInSampleSize
     * picks the factor, then the second pass decodes the pixels.
     */
    public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (null == data)
            return bitmap;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        return bitmap;
    }

    /**
     * Returns 1 when both sides already fit. Example: 4000x3000 against 800x600 gives round(5) for
     * both, so 5; 1000x3000 against 500x500 gives widthRatio 2 and heightRatio 6, and the smaller
     * one, 2, is used.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height/ (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public File buildFile(File dir, String fileName)
    {
        if (null == dir || null == fileName || fileName.length() == 0)
            return null;

        return new File(dir, fileName);
    }

    /**
     * JPEG at quality 100, so any alpha channel is dropped; null only if no bytes came out.
     */
    public byte[] bitmapToBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        byte[] bytes = output.toByteArray();
        if (null == bytes || bytes.length == 0)
            return null;

        return bytes;
    }

    /**
     * The external folder comes first; the internal one is used when storage is not mounted or the
     * external folder cannot be made, and null results if that fails too.
     */
    public File getPhotoDir()
    {
        File dir = getExternalPhotoDir();
        if (dir != null)
            return dir;
        dir = getInternalPhotoDir();
        return dir;
    }

    public File getExternalPhotoDir()
    {
        boolean mounted = isExternalStorageMounted();
        if (!mounted)
            return null;

        // Resolves to the external storage root, then the package name, then images.
        File dir = new File(Environment.getExternalStorageDirectory(), getPhotoDirPath());
        if (!ensureDir(dir))
            return null;
        return dir;
    }

    public File getInternalPhotoDir()
    {
        File dir = new File(context.getFilesDir(), IMAGES_DIR);
        if (!ensureDir(dir))
            return null;

        return dir;
    }

    public String getPhotoDirPath()
    {
        String packageName = null;
        PackageManager packageManager = context.getPackageManager();
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            packageName = packageInfo.packageName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // If the package lookup throws, packageName is still null and Java string concatenation
        // makes the path start with the text null.
        packageName += File.separator + IMAGES_DIR;
        return packageName;
    }

    /**
     * True when the path already exists or mkdirs made it with its parents; exists is also true
     * for a plain file of that name.
     */
    public boolean ensureDir(File dir)
    {
        if (!dir.exists())
        {
            return dir.mkdirs();
        }
        return true;
    }

    public boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; read-only mounted storage gives false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    public Bitmap readBitmap(File file)
    {
        if (null == file)
            return null;

        Bitmap bitmap = null;
        FileInputStream stream = null;
        ByteArrayOutputStream outStream = null;
        byte[] buffer = new byte[1024];
        int len = -1;
        try
        {
            stream = new FileInputStream(file);
            outStream = new ByteArrayOutputStream();
            // Reads in 1 KB chunks, so the whole file is held in memory as bytes before decoding.
            while ((len = stream.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, len);
                outStream.flush();
            }
            byte[] data = outStream.toByteArray();
            // An empty file returns null without decoding; open, read and decode errors also end
            // in null.
            if (null == data || data.length == 0)
                return null;

            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != stream)
            {
                try
                {
                    stream.close();
                }catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // outStream is only created after stream opens, so closing it within stream's
                    // cleanup covers every case where it exists.
                    if (null != outStream)
                    {
                        try
                        {
                            outStream.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    public File saveHeadPhoto(Bitmap bitmap, File dir)
    {
        if (null == bitmap)
            return null;

        // Any earlier head photo is deleted first, so createNewFile returns false only if the file
        // could not be made.
        File file = buildFile(dir, HEAD_PHOTO_NAME);
        if (file.exists())
        {
            file.delete();
        }

        FileOutputStream stream = null;
        try
        {
            boolean success = file.createNewFile();
            if (!success)
                return null;

            stream = new FileOutputStream(file);
            // If bitmapToBytes yields no bytes, null is returned and the new empty file stays on
            // disk.
            byte[] data = bitmapToBytes(bitmap);
            if (null == data)
                return null;

            stream.write(data, 0, data.length);
            return file;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != stream)
            {
                try
                {
                    stream.close();
                }catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Paints a white rounded rectangle over the whole size, then draws the bitmap with SRC_IN,
     * which keeps its pixels only where the rectangle is, so the corners become transparent in the
     * ARGB_8888 output.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float radius)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The input bitmap is recycled, so callers must use only the returned bitmap afterwards.
        bitmap.recycle();
        return output;
    }
}
