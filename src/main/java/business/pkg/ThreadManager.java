/*
 * Holds one single-thread executor for network work, so queued tasks run one at a time in order;
 * initialize() must run before executeOnNetworkThread.
 */
package business.pkg;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static ExecutorService sNetworkExecutor = null;

    public static synchronized void initialize() {
        if (sNetworkExecutor == null) {
            sNetworkExecutor = Executors.newSingleThreadExecutor();
        }
    }

    // 在网络线程(非主线程)上执行
    public static void executeOnNetworkThread(Runnable runnable) {
        sNetworkExecutor.execute(runnable);
    }
}
