/*
 * Provides the web page's "more" actions: copying text to the clipboard, opening a URL in a chosen
 * browser, sharing plain text, and choosing the right-hand title button. The button is not
 * returned; it is posted on the default EventBus. Sharing uses cached share JSON when there is
 * any, or else builds JSON from title and URL values that callers stored earlier with putMap. That
 * static map is one-shot storage, so fill it before calling share and empty it with clearMap
 * afterwards.
 */
package cncn.mochou.hybrid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import cncn.mochou.hybrid.action.MCHybridActionRightButton;
import cncn.mochou.hybrid.db.MCHybridSpCache;
import cncn.mochou.hybrid.param.MCHybridUpperBuilder;
import cncn.mochou.hybrid.widget.MCHybridToolShareListAdapter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 更多功能, 用于复制，跳转浏览器，更多分享。存储
 */

public class MCHybridMoreToolUtil {
	
	// 保存原始LOGIN
	public final static String WEB_DEFAULT_LOGIN = "login";
	// 保存默认标题
	public final static String WEB_DEFAULT_TITLE = "title";
	// 保存原始URL
	public final static String WEB_DEFAULT_URL = "url";
	// 保存默认HOMEURL
	public final static String WEB_HOME_URL = "homeUrl";
	
	/**
	 * Shared by all callers for the life of the process and has no locking; its keys are the WEB_*
	 * constants above.
	 */
	private static final Map<String, String> map = new LinkedHashMap<String, String>();

	/*
	 * 复制功能
	 */
	@SuppressWarnings("deprecation")
	public static void copyTool(Context ctx, String url) {
		// A null or empty value returns quietly, leaving the clipboard unchanged and showing no
		// toast.
		if(TextUtils.isEmpty(url)) return;
		ClipboardManager clip = (ClipboardManager) ctx
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(url);
		Toast.makeText(ctx, "已复制到黏贴板", Toast.LENGTH_SHORT).show();
	}

	/*
	 * 跳转系统浏览器
	 */
	public static void gotoBrowser(Activity mAty, String url) {
		if(TextUtils.isEmpty(url)) return;
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// Wrapping in a chooser shows the app picker even when the user has set a default browser.
		mAty.startActivity(Intent.createChooser(intent, "请选择浏览器"));
	}

	/*
	 * 分享功能
	 */
	public static void moreTool(Activity mAty, String title) {
		if(TextUtils.isEmpty(title)) return;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		intent.setType("text/plain");
		mAty.startActivity(Intent.createChooser(intent, "分享到"));
	}
	
	/*
	 * 下拉框对应的相应的标题
	 */
	public static void initRightView(String url) {
		MCHybridActionRightButton.MCHybridParamRightButton mRight = 
				new MCHybridActionRightButton.MCHybridParamRightButton();
		// The url must be non-null. For example, ".../member/cash" gets a text button with
		// defaultShare 1, while ".../member/cash_log" also contains "member/cash" but is excluded,
		// so it gets the icon with defaultShare 2.
		if (url.contains("member/cash")
				&& !(url.contains("member/cash_log"))) {
			mRight.setText("提现记录");
			mRight.setDefaultShare(1);
			mRight.setTag("more");
		} else {
			mRight.setIcon("more");
			mRight.setDefaultShare(2);
			mRight.setTag("more");
		}
		EventBus.getDefault().post(mRight);
	}
	
	/*
	 * 实现多享
	 */
	public static void share(MCHybridToolShareListAdapter.ShareEntity entity) {
		// 已被缓存的JSON数据
		String shareTool = MCHybridSpCache.getShareTool();
		// If putMap was never called, the title and URL values are null, and org.json drops keys
		// put with null values, so the fallback JSON then holds only imgUrl. The title fills both
		// "title" and "content".
		if(TextUtils.isEmpty(shareTool)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", getMapValue(WEB_DEFAULT_TITLE));
			map.put("url", getMapValue(WEB_DEFAULT_URL));
			map.put("imgUrl", "http://m.app.example/static/img/app_icon_square.png");
			map.put("content", getMapValue(WEB_DEFAULT_TITLE));
			shareTool = MCHybridStringUtils.getJsonObject(map).toString();
		}
		new MCHybridUpperBuilder.Builder()
				.actionType(2)
				.parameter(shareTool)
				.url(entity.getShareName())
				.build();
	}
	
	/*
	 * 以下，设置默认存储的数据，一次性的, 通常使用完会调用clearMap
	 */
	public static void putMap(String key, String value) {
		map.put(key, value);
	}

	public static String getMapValue(String key) {
		return map.get(key);
	}
	
	public static void clearMap() {
		map.clear();
	}
}
