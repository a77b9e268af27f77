/*
 * Keeps one app-wide object that sets up the image loader and, when the screen turns on, the user
 * unlocks or power is connected, asks a server for a notification at most once per two-hour
 * window. Each finished fetch records its time in default shared preferences, and a boolean flag
 * blocks overlapping requests. A reply whose key differs from the stored key becomes an intent
 * from its "url" field, posted as a notification with the "msg" title and body and an optional
 * "img" picture.
 */
package business.pkg;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import subway.surf.Run3D.R;

public class BusinessConfig {
    /**
     * The fourth placeholder is %d, so the format call must pass an integer there, and the last
     * one carries the stored notification key.
     */
    private static final String NOTIFICATION_URL = "https://api.notify-service.example/common/notification/v1?ai=%s&lo=%s&mi=%s&vc=%d&lg=%s&key=%s";
    private static final String KEY_NOTIFICATION_KEY = "noti_key";
    private static final String KEY_SERVER_KEY = "key";   //server通过这个来控制下发
    private static final String KEY_LAST_NOTI_FETCH_TIME = "last_noti_time";
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, well inside int range.
     */
    private static final int FETCH_INTERVAL = 2 * 60 * 60 * 1000;//单位(ms)
    /**
     * Serves as both the PendingIntent request code and the notification id, so a new notification
     * replaces the previous one.
     */
    private static final int NOTIFY_ID = 1111;

    private static BusinessConfig sInstance = null;

    private Application mApp = null;
    /**
     * Set before a request starts and cleared on every callback path, so broadcasts arriving
     * meanwhile do not start a second request.
     */
    private boolean mIsNotiFetching = false;

    /**
     * Runs once per process through getInstance; the receiver calls fetchConfig on every matching
     * broadcast and leaves rate limiting to it.
     */
    private BusinessConfig(Application app) {
        mApp = app;
        initImageLoader();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetchConfig(); //内部判断条件
            }
        }, filter);
    }

    /**
     * Synchronized so two first callers cannot each build an instance and register two receivers;
     * later calls ignore the argument.
     */
    public static synchronized BusinessConfig getInstance(Application app) {
        if (sInstance == null) {
            sInstance = new BusinessConfig(app);
        }
        return sInstance;
    }

    /**
     * Six threads, 8 percent of app memory for the memory cache, and 104,857,600 bytes of disk
     * cache.
     */
    private void initImageLoader() {
        final ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(mApp);

        builder.threadPoolSize(6)
                .threadPriority(Thread.NORM_PRIORITY)
                .memoryCacheSizePercentage(8)
                .diskCacheSize(100 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory();

        // Must precede any loadImageSync in parseAndSendNoti, which the constructor order ensures.
        ImageLoader.getInstance().init(builder.build());
    }

    // 拉取服务器配置信息
    public void fetchConfig() {
        // With no stored time the default 0 lets the first check pass; Math.abs makes a stored
        // time in the future, such as after the clock moves back, count once it is over two hours
        // away.
        if (!mIsNotiFetching && OtherUtil.hasInternet(mApp) && Math.abs(System.currentTimeMillis() - getLastNotiFetchTime()) > FETCH_INTERVAL) {
            mIsNotiFetching = true;
            //noti fetch
            String url = String.format(Locale.ENGLISH, NOTIFICATION_URL, "ahw", "US",
                    "EqrtUTdW", 1,
                    "en", getLastNotiKey());
            HttpRequestManager.get().requestGetByAsyn(url, new Callback() {

                @Override
                public void onFailure(Call call, IOException exception) {
                    mIsNotiFetching = false;
                    // A failed request still records the time, so the next attempt waits a full
                    // interval instead of retrying on every broadcast.
                    resetLastNotiFetchTime();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null) {
                        // Any other status skips parsing but still closes the response and records
                        // the time.
                        if (response.code() == 200) {
                            JSONObject resp;
                            try {
                                // A body that is not a JSON object throws JSONException, which is
                                // swallowed, so the fetch ends with no notification.
                                resp = new JSONObject(response.body().string());
                                if (resp != null) {
                                    parseAndSendNoti(resp);
                                }
                            } catch (JSONException | IOException e) {
                            }

                        }
                        response.close();
                        resetLastNotiFetchTime();
                    }
                    // Reached even for a null response, in which case no time is recorded and the
                    // next broadcast may fetch again at once.
                    mIsNotiFetching = false;
                }
            });
        }
    }

    private void parseAndSendNoti(final JSONObject resp) {
        String lastKey = getLastNotiKey();
        // A reply without "key" yields the text "null", matching the default from getLastNotiKey,
        // so on a fresh install it shows nothing.
        final String currentKey = resp.optString(KEY_SERVER_KEY, "null"); //不为空的key

        //key的判断，只允许同一个通知发一次
        if (!currentKey.equals(lastKey)) {
            //更新key
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApp);
            // Saved before the notification is built, so a reply missing url, title or body still
            // uses up its key.
            sp.edit().putString(KEY_NOTIFICATION_KEY, currentKey).apply();

            //发送notification，异步，IO放异步线程
            ThreadManager.executeOnNetworkThread(new Runnable() {
                @Override
                public void run() {
                    String action = resp.optString("url");
                    try {
                        if (!OtherUtil.isEmpty(action)) {
                            // A malformed URI throws URISyntaxException, caught below with nothing
                            // posted.
                            Intent intent = Intent.parseUri(action, 0);
                            if (intent != null) {
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                // Clearing the component and, from API 15, the selector leaves the
                                // intent resolved by action, data and categories, and the target
                                // must accept BROWSABLE.
                                intent.setComponent(null);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    intent.setSelector(null);
                                }
                                // NEW_TASK is needed because the activity starts from a
                                // notification, outside any task of the app.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                JSONObject msg = resp.optJSONObject("msg");
                                if (msg != null) {
                                    String title = msg.optString("title");
                                    if (!OtherUtil.isEmpty(title)) {
                                        String body = msg.optString("body");
                                        if (!OtherUtil.isEmpty(body)) {
                                            //实际调用的pkg检测下
                                            Context context = mApp;
                                            String url = intent.getDataString();
                                            // For data beginning with "market", the intent is tied
                                            // to the first of two store packages found installed;
                                            // if neither is present the package stays unset and
                                            // the system chooses.
                                            if (url != null && url.startsWith("market")) {
                                                url = null;
                                                if (AppUtil.appInstalled(context, "com.android.vending")) {
                                                    url = "com.android.vending";
                                                } else if (AppUtil.appInstalled(context, "com.mobile.indiapp")) {
                                                    url = "com.mobile.indiapp";
                                                }
                                                if (!OtherUtil.isEmpty(url)) {
                                                    intent.setPackage(url);
                                                }
                                            }
                                            // With the fixed request code and FLAG_UPDATE_CURRENT,
                                            // a matching existing PendingIntent has its extras
                                            // replaced by this intent's.
                                            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                            Notification.Builder builder = new Notification.Builder(context);
                                            builder.setSmallIcon(R.drawable.places_ic_search).setAutoCancel(true).
                                            setContentIntent(pendingIntent).setContentTitle(title).setContentText(body).setWhen(System.currentTimeMillis()).setTicker(title);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                String img = resp.optString("img");
                                                if (!OtherUtil.isEmpty(img)) {
                                                    //加载bitmap,可以同步
                                                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(img);
                                                    // A failed load returns null and leaves a plain text
                                                    // notification.
                                                    if (bitmap != null) {
                                                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                                                        int dw = dm.widthPixels;
                                                        // Keeps the aspect ratio at screen width: a 600 ×
                                                        // 300 image on a 1080-pixel screen gives 1080 × 300
                                                        // / 600 = 540 pixels high.
                                                        int dh = dw * bitmap.getHeight() / bitmap.getWidth();
                                                        Notification.BigPictureStyle style = new Notification.BigPictureStyle();
                                                        style.bigPicture(Bitmap.createScaledBitmap(bitmap, dw, dh, false));
                                                        builder.setStyle(style);
                                                    }
                                                }
                                            }
                                            Notification notification;
                                            // build() and the priority field need API 16; older
                                            // versions fall back to getNotification.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                notification = builder.build();
                                                notification.priority = Notification.PRIORITY_MAX;
                                            } else {
                                                notification = builder.getNotification();
                                            }
                                            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            nm.notify(NOTIFY_ID, notification);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (URISyntaxException e) {
                    }
                }
            });
        }
    }

    private String getLastNotiKey() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApp);
        // Returning the text "null" instead of null lets parseAndSendNoti compare with equals
        // directly.
        return sp.getString(KEY_NOTIFICATION_KEY, "null");  //不空的key
    }

    private long getLastNotiFetchTime() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApp);
        return sp.getLong(KEY_LAST_NOTI_FETCH_TIME, 0);
    }

    /**
     * Stores the current time rather than clearing it, which starts a new two-hour wait; apply
     * writes in the background.
     */
    private void resetLastNotiFetchTime() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApp);
        sp.edit().putLong(KEY_LAST_NOTI_FETCH_TIME, System.currentTimeMillis()).apply();
    }
}
