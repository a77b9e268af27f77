/*
 * Sets up the app process at startup: it prepares the shared thread helper, asks the config
 * singleton for a first server fetch, then configures and starts the PlumMng SDK with channel, key
 * and placement values.
 */
package business.pkg;

import android.app.Application;

import com.tellanor.plum.PlumConfig;
import com.tellanor.plum.PlumMng;

public class BusinessApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the fetch below, which hands its notification work to ThreadManager.
        ThreadManager.initialize();
        //fetch first
        BusinessConfig config = BusinessConfig.getInstance(BusinessApp.this);
        config.fetchConfig();
        //init plum
        PlumConfig plumConfig = new PlumConfig();
        plumConfig.setChannel("woo");
        plumConfig.setAppKey("YOUR_APP_KEY");
        plumConfig.setPlacementId("YOUR_PLACEMENT_ID");
        // Debug mode is switched on before init so that it is in effect from the start.
        PlumMng.setDebug(true);
        PlumMng.init(BusinessApp.this, plumConfig);
    }
}
