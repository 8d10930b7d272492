package PRTAndroidSDK;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Bluetooth receipt printer's SDK (PRTAndroidSDK), which is not served. No
 * printer can be reached here, so no port ever opens and printing fails as it does with the
 * printer switched off.
 */
public class PRTAndroidPrint {

    public String Language;

    private boolean open;

    public PRTAndroidPrint(Context context, String portType, String printerName) {
    }

    public void InitPort() {
    }

    public boolean OpenPort(String address) {
        open = false;
        return open;
    }

    public boolean IsOpen() {
        return open;
    }

    public void PRTPrintBitmap(Bitmap bitmap) {
        if (!open) {
            throw new IllegalStateException("Printer port is not open");
        }
    }

    public void ClosePort() {
        open = false;
    }
}
