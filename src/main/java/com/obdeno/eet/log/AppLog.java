/*
 * Static logging helpers that write to the Android log or to a timestamped text file, and all of
 * them are gated on the build type. logToFile makes sure a "log" folder exists under the app's
 * external files directory and saves the message there. It then reports the new file's path
 * through logMessage and hands the folder to the media scanner. An IOException from saving is
 * passed to logError rather than thrown.
 */
package com.obdeno.eet.log;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Log;

import com.obdeno.eet.BuildConfig;
import com.obdeno.eet.helpers.DateHelper;
import com.obdeno.eet.helpers.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class AppLog {

    public static void logMessage(String tag, String message) {
        // Returns at once unless BUILD_TYPE is exactly "release", so every other build type logs
        // nothing from here.
        if (!BuildConfig.BUILD_TYPE.equals("release")) {
            return;
        }

        // Null or empty messages are dropped; a null tag falls back to "AppLog".
        if (!TextUtils.isEmpty(message)) {
            Log.i((tag == null) ? "AppLog" : tag, message);
        }
    }

    public static void logError(Throwable t) {
        if (!BuildConfig.BUILD_TYPE.equals("release")) {
            return;
        }

        if (t != null) {
            // The whole stack trace goes out as one string under the fixed tag "Error".
            Log.e("Error", ExceptionUtils.getStackTrace(t));
        }
    }

    public static void logToFile(Context context, String tag, String message) {
        if (!BuildConfig.BUILD_TYPE.equals("release")) {
            return;
        }

        try {
            File logDir = new File(context.getExternalFilesDir(null), "log");
            // A plain file already named "log" would stop mkdirs from making the folder, so it is
            // deleted first.
            if (logDir.isFile()) {
                logDir.delete();
            }
            logDir.mkdirs();

            // The name is the tag, a dash, the time to the millisecond and ".txt", so saves with
            // the same tag only share a name within one millisecond.
            File log = new File(logDir, tag + "-" + DateHelper.formatDate(new Date(), "yyyy-MM-dd-HH:mm:ss.SSS") + ".txt");
            FileHelper.saveStringToFile(log, message);
            logMessage(tag, log.getAbsolutePath());

            if (context != null) {
                // Points the media scanner at the folder path, with no MIME types and no callback.
                MediaScannerConnection.scanFile(context, new String[]{logDir.getAbsolutePath()}, null, null);
            }
        } catch (IOException e) {
            logError(e);
        }
    }

}
