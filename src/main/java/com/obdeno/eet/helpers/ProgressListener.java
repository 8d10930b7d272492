/*
 * Receives download progress as a percentage, or -1 when unknown, with a message.
 */
package com.obdeno.eet.helpers;

public interface ProgressListener {
    public void onProgressUpdate(int progress, String message);
}
