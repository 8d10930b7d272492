/*
 * Collects small Android helpers: cancelling running AsyncTasks, checking whether a service is
 * running, showing and hiding the soft keyboard, and a few string utilities. Errors in the Android
 * calls are logged through AppLog rather than thrown.
 */
package com.obdeno.eet.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obdeno.eet.log.AppLog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Acts only on a task whose status is RUNNING; it is cancelled with interruption, and any
     * exception from the following get is discarded.
     */
    public static void destroyAsyncTask(AsyncTask asyncTask) {
        if (asyncTask != null && asyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            asyncTask.cancel(true);
            try {
                asyncTask.get();
            } catch (InterruptedException | ExecutionException  | CancellationException e) {
            }
        }
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        try {
            final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for the full list of running services; matching is by fully
            // qualified class name.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            AppLog.logError(e);
        }
        // Reached only after an exception, so a failed check reports the service as running.
        return true;
    }

    public static void showKeyboard(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    public static void hideKeyboard(IBinder windowToken, Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    public static void hideKeyboard(View view) {
        try {
            hideKeyboard(view.getWindowToken(), view.getContext());
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * A null string gives false and an empty pattern gives true; otherwise find matches anywhere
     * in the string, so abc123 with \d+ is true.
     */
    public static boolean testString(String string, String patternStr) {
        boolean result;
        if (string == null) {
            result = false;
        } else if (TextUtils.isEmpty(patternStr)) {
            result = true;
        } else {
            final Pattern pattern = Pattern.compile(patternStr);
            final Matcher matcher = pattern.matcher(string);
            result = matcher.find();
        }
        return result;
    }

    public static String toNonBreakableChars(String inputText) {
        String simpleHyphen = "-";
        String nonBreakingHyphen = "\u2011";
        String result = inputText;
        if (!TextUtils.isEmpty(inputText)) {
            // replaceAll treats the hyphen as a regex, which matches it literally, and swaps every
            // one for the non-breaking hyphen U+2011.
            result = inputText.replaceAll(simpleHyphen, nonBreakingHyphen);
        }
        return result;
    }

    /**
     * Pads text on the right up to size, e.g. ab, 4, '.' gives ab..; text already that long is
     * returned unchanged.
     */
    public static String fillString(String text, long size, char fillChar) {
        StringBuilder stringBuilder = new StringBuilder(text);
        while(stringBuilder.length() < size) {
            stringBuilder.append(fillChar);
        }
        return stringBuilder.toString();
    }

}
