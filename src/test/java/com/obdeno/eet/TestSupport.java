package com.obdeno.eet;

import android.content.ComponentName;
import android.os.Looper;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.service.EetService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: each test starts on a fresh database, and screens load through AsyncTasks
 * on background threads, so a test runs the main looper until what it waits for is there.
 */
public class TestSupport {

    public static void resetDatabase() throws Exception {
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Robolectric creates no bound service by itself: the screens that bind EetService get the
     * binder of one created here.
     */
    public static void bindEetService() {
        EetService service = Robolectric.setupService(EetService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), EetService.class), service.onBind(null));
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
