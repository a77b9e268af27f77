/*
 * Static helpers: a network check that leans toward true, fixed country and language codes, an
 * empty-string test and dp/px conversion from the screen density.
 */
package business.pkg;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class OtherUtil {
	private static String sIMEI = null;
	private static String sCountryID = null;
	private static String sLanguageID = null;

	//网络连接性真实检查
	public static boolean hasInternet(Context context) {
		// A network is reported only when the active network is connected. Any exception returns
		// true, so callers such as the config fetch still go ahead when the check itself fails.
		boolean flag = true;
		try {
			flag = false;
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					flag = true;
				}
			}
		} catch (Exception ex) {
			flag = true;
		}
		return flag;
	}
	
	public static String getCountryID() {
		return "D";
	}
	
	public static String getLanguageID () {
		return "d";
	}
	
	
	// 判断字符串是否为空
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}
	
	public static String getCurrentProcessName () {
		return "";
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 * @param context 上下文
	 * @param dpValue dp值
	 * @return 成功返回px 失败返回1
	 */
	public static int dip2px(Context context, int dpValue) {
		try {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5
			// gives 4.5 + 0.5 = 5 px. Any failure returns 1.
			return (int) (dpValue * scale + 0.5f);
		} catch (Exception ex) {
			return 1;
		}
	}

	/**
	 * 根据手机的分辨率从 px 的单位 转成为 dp
	 * @param context 上下文
	 * @param pxValue px值
	 * @return dp值
	 */
	public static int px2dip(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, truncated to 3 dp.
		// Unlike dip2px, exceptions reach the caller here.
		return (int) (pxValue / scale + 0.5f);
	}
}
