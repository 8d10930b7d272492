package com.obdeno.eet.helpers;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class FileHelper {

    /**
     * An empty file in the app's external cache folder, where the camera app can write too.
     */
    public static File createTempFile(Context context) throws IOException {
        return File.createTempFile("tmp", ".jpg", context.getExternalCacheDir());
    }

    public static void saveStringToFile(File file, String content) throws IOException {
        FileUtils.writeStringToFile(file, content, "UTF-8");
    }
}
