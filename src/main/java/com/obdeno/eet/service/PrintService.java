/*
 * Prints bitmaps on a Bluetooth printer through the PRTAndroidPrint SDK. A client binds, takes the
 * instance from LocalBinder, sets Callbacks and calls printBitmap. Each bitmap is queued on one
 * background thread, so jobs print one at a time in the order they were submitted. The printer
 * connection is opened on the first job and reused while init stays true. A failed job clears
 * init, reports onPrintFailed and stops the service, and onDestroy closes the port and shuts the
 * queue down.
 */
package com.obdeno.eet.service;

import PRTAndroidSDK.PRTAndroidPrint;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrintService extends Service{

  private static final String TAG = "PrintService";

  private Callbacks callbacks;
  private ExecutorService executorService;

  private PRTAndroidPrint printer;
  /**
   * Marked volatile because it is written on the executor thread and reset in onCreate on the main
   * thread.
   */
  private volatile boolean init = false;

  private LocalBinder localBinder = new LocalBinder();

  public interface Callbacks {
    void onPrintCompleted();
    void onPrintFailed();
  }

  public class LocalBinder extends Binder {
    public PrintService getService(){
      return PrintService.this;
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service if it is killed while started.
    return START_STICKY;

  }

  public void printBitmap(Bitmap bitmap){
    // The executor only exists once onCreate has run. After onDestroy has shut it down, execute
    // rejects new tasks with a RejectedExecutionException.
    executorService.execute(new PrintTask(bitmap));
  }


  private class PrintTask implements Runnable{

    private Bitmap bitmap;

    public PrintTask(Bitmap bitmap) {
      this.bitmap = bitmap;
    }

    @Override
    public void run() {
      try{
        if(!init){
          initPrinter();
        }
        printer.PRTPrintBitmap(bitmap);
        // The bitmap is recycled only after a successful print, so callers must not use it after
        // handing it over.
        bitmap.recycle();
        if(callbacks != null){
          callbacks.onPrintCompleted();
        }
      }catch (Exception e) {
        // Clearing init forces the next job to reconnect. The callback is told of the failure
        // before stopSelf ends the service.
        init = false;
        AppLog.logError(e);
        if(callbacks != null){
          callbacks.onPrintFailed();
        }
        stopSelf();
      }
    }
  }

  private void initPrinter() throws Exception {
    // A previous connection is closed before a new one is opened, so a reconnect does not leave
    // the old port open.
    if(printer != null){
      printer.ClosePort();
    }

    String btName = DbHelper.getInstance(this).getSettingsDao().getSetting("BT_PRINTER_NAME");
    String btAddress = DbHelper.getInstance(this).getSettingsDao().getSetting("BT_PRINTER_ADDRESS");
    // The name and address come from the settings table. If either is empty, the job fails before
    // any port is touched.
    if(TextUtils.isEmpty(btName) || TextUtils.isEmpty(btAddress)){
      throw new Exception("Printer name or address is empty");
    }

    printer = new PRTAndroidPrint(this, "Bluetooth", btName);
    printer.InitPort();
    if(!printer.OpenPort(btAddress)){
      throw new Exception("Cannot connect to printer");
    }
    printer.Language = "utf-8";
    // init becomes true only when the port reports open, which is after the text encoding has been
    // set.
    if (printer.IsOpen()) {
      init = true;
    } else {
      throw new Exception("Cannot connect to printer");
    }
  }

  // region [ Service ]
  @Override
  public void onCreate() {
    super.onCreate();
    AppLog.logMessage(TAG, "onCreate");
    init = false;
    executorService = Executors.newSingleThreadExecutor();
  }

  @Override
  public void onDestroy() {
    if(printer != null){
      printer.ClosePort();
    }
    // shutdown lets queued jobs finish but accepts no new ones.
    executorService.shutdown();
    super.onDestroy();
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return localBinder;
  }
  // endregion

  public void setCallbacks(Callbacks callbacks) {
    this.callbacks = callbacks;
  }
}
