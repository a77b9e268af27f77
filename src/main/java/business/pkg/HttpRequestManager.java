/*
 * One process-wide OkHttp client, reached through get(), sends asynchronous GET requests; OkHttp
 * runs the callback on its own threads, not the caller's.
 */
package business.pkg;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpRequestManager {
    private static final HttpRequestManager sInstance = new HttpRequestManager();

    private final OkHttpClient mClient = new OkHttpClient();

    public static HttpRequestManager get() {
        return sInstance;
    }

    // 异步GET请求
    public void requestGetByAsyn(String url, Callback callback) {
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
