/*
 * Photo helpers: one reads an image from a content Uri into an upright bitmap of a set width, and
 * the other writes a bitmap to a file as JPEG.
 */
package com.obdeno.eet.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {

    /**
     * Reads the image behind the Uri, turns it upright by its EXIF orientation and scales it to
     * the given width, keeping its aspect ratio.
     */
    public static Bitmap scaleAndRotatePhoto(Context context, Uri uri, int width) throws IOException {
        Bitmap bitmap;
        // The Uri is opened twice because decoding consumes the first stream; the second pass
        // reads only the EXIF tags.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }

        int orientation;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Orientations other than the three rotations handled below, mirrored ones included,
            // leave the picture unturned.
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }

        Matrix matrix = new Matrix();
        // The scale comes from the decoded width before rotation. For example, a 4000 by 3000
        // photo with width 1000 gives 0.25, and a 90 degree turn then yields a 750 by 1000 result,
        // so width ends up as the height.
        float scale = (float) width / bitmap.getWidth();
        matrix.postScale(scale, scale);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        // Passing true for the filter smooths the scaled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void writeBitmapToFile(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 out of 100; try-with-resources closes the stream even if compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
