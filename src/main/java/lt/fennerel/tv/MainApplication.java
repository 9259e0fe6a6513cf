/*
 * Initializes process-wide services when the application starts, in an order that brings logging
 * up before the first log call.
 */
package lt.fennerel.tv;

import android.app.Application;
import android.content.Intent;

import app.init.DrmLicenseStorage;
import app.log.Logger2;

import lt.fennerel.tv.logging.LoggingService;

public class MainApplication extends Application {
    public static boolean appRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceUtils.scheduleAppRestart(getApplicationContext());
        DrmLicenseStorage.initialize(this);
        AppConfig.getInstance().init(this);
        Logger2.init(getApplicationContext());
        // Any exception from starting the logging service is swallowed so startup continues.
        try {
            startService(new Intent(this, LoggingService.class));
        }  catch (Exception ignored) {}
        Logger2.debug("Application created");
    }
}
