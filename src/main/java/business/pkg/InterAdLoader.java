/*
 * Manages one interstitial ad object that is created once per process and shared. showAdIfNeeded
 * shows an ad only on every fifth call. showAdForce skips that count. loadAdIfNeeded only
 * preloads. All three do nothing while a load is in flight. Each treats an ad loaded more than 40
 * minutes ago as stale, and each recreates the ad object and reloads it when the ad is stale or
 * not loaded. The listener callbacks clear the loading flag and record the load time.
 */
package business.pkg;

import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterAdLoader extends AdListener{
    /**
     * 40 * 60 * 1000 = 2,400,000 ms.
     */
    private static final long TIMEOUT = 40 * 60 * 1000;
    private static final int SHOW_INTER_COUNT = 4;  //调用计数达到4次后才显示

    private InterstitialAd mInterAd = null;
    private Application mApp = null;
    private boolean mIsAdLoading = false;
    private long mLoadedTime;
    private static InterAdLoader sLoader = null;
    /**
     * Counts calls to showAdIfNeeded since the last show; it starts at 0.
     */
    private int mLastCount;

    private InterAdLoader(Application app) {
        mApp = app;
    }

    /**
     * Each call builds a new ad object. This is the only place mInterAd is set, so the public
     * methods depend on the timeout branch having run init first.
     */
    private void init() {
        mInterAd = new InterstitialAd(mApp);
        mInterAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterAd.setAdListener(this);
    }

    public static synchronized InterAdLoader getLoader(Application app) {
        if (sLoader == null) {
            sLoader = new InterAdLoader(app);
        }
        return sLoader;
    }

    public boolean showAdIfNeeded() {
        boolean result = false;
        // 1, 正在加载广告则返回
        if (mIsAdLoading) {
            return result;
        }
        long time = System.currentTimeMillis();
        // 2, 可显示常规条件不足而返回，主要针对展示频率
        if (mLastCount < SHOW_INTER_COUNT) {
            mLastCount++;
            return result;
        }
        //3, 超时重新加载
        if (time - mLoadedTime > TIMEOUT) {
            init();
            loadAd();
            return result;
        }
        //4, 已加载则显示，否则重新加载
        if (mInterAd.isLoaded()) {
            mInterAd.show();
            result = true;
            mLastCount = 0;  //记得清0
            //重新创建广告对象
            init();
        } else {
            init();
            loadAd();
        }
        return result;
    }

    // 强制拉广告进行显示
    public void showAdForce() {
        // 1, 正在加载广告则返回
        if (mIsAdLoading) {
            return;
        }
        long time = System.currentTimeMillis();
        //3, 超时重新加载
        if (time - mLoadedTime > TIMEOUT) {
            init();
            loadAd();
            return;
        }
        //4, 已加载则显示，否则重新加载
        if (mInterAd.isLoaded()) {
            mInterAd.show();
            mLastCount = 0;//记得清0
            //重新创建广告对象
            init();
        } else {
            init();
            loadAd();
        }
    }

    // 加载广告
    public void loadAdIfNeeded() {
        if (mIsAdLoading) {
            return;
        }
        long time = System.currentTimeMillis();
        // 1 超过限制期限，重新拉广告
        if (time - mLoadedTime > TIMEOUT) {
            init();
            loadAd();
        } else if (!mInterAd.isLoaded()){
            init();
            loadAd();
        }
    }

    //加载广告，失败则重新创建广告对象
    private void loadAd() {
        // The loading flag is set only if loadAd returns. If it throws, the object is recreated
        // and the flag stays false, so a later call can retry.
        try {
            mInterAd.loadAd(new AdRequest.Builder().build());
            mIsAdLoading = true;

        } catch (Throwable ex) {
            init();
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        mIsAdLoading = false;
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdLoaded() {
        mIsAdLoading = false;
        // Starts the 40-minute freshness window checked by the three public methods.
        mLoadedTime = System.currentTimeMillis();
    }

    @Override
    public void onAdOpened() {

    }
}
