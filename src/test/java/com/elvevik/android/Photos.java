/*
 * Generates JPEG files that carry camera-style metadata. write paints a bitmap whose left half has
 * the given colour and right half stays white, compresses it into the folder, then reopens the
 * file with ExifInterface to set the original date, an optional GPS position and the orientation
 * tag. rational turns a signed decimal degree into the unsigned degrees/minutes/seconds rational
 * text EXIF uses, while the sign goes into the N/S and E/W reference tags.
 */
package com.elvevik.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Writes JPEG photos with the EXIF date, place and orientation a camera would give them. */
public class Photos {

    /**
     * A photo whose left half is `color` and right half white, so its orientation shows.
     *
     * @param time ms, written as the EXIF date in the default time zone
     */
    public static File write(File folder, String name, int width, int height, int color, long time,
            double latitude, double longitude, int exifOrientation) throws IOException {
        // mkdirs lets callers name a folder that does not exist yet; an existing folder is left as
        // it is.
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The EXIF tags are written only after the JPEG stream is closed, because ExifInterface
        // edits a file that is already complete on disk.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL,
                new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(time));
        // A position of exactly 0, 0 writes no GPS tags at all, so photos written with 0, 0 carry
        // only the date and orientation.
        if (latitude != 0 || longitude != 0) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(latitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(longitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
        }
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(exifOrientation));
        exif.saveAttributes();
        return file;
    }

    /**
     * Example: 48.8566 gives d = 48, minutes = 51.396, m = 51 and s = round(0.396 * 60 * 1000) =
     * 23760, so the result is "48/1,51/1,23760/1000".
     */
    private static String rational(double degrees) {
        degrees = Math.abs(degrees);
        int d = (int) degrees;
        double minutes = (degrees - d) * 60;
        int m = (int) minutes;
        // Seconds are kept in thousandths so that the fraction survives in an integer numerator
        // over 1000.
        int s = (int) Math.round((minutes - m) * 60 * 1000);
        return d + "/1," + m + "/1," + s + "/1000";
    }
}
