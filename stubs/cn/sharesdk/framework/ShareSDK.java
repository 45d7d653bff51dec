/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (ShareSDK): hands out one Platform per platform
 * name the app uses; an unknown or empty name gives null.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

public final class ShareSDK {

	private static final List<String> OTHER_NAMES = Arrays.asList("WechatMoments", "QQ");
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	/**
	 * This does nothing in this stub, unlike ShareSDK, which sets itself up from the context here.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else if (QZone.NAME.equals(name)) {
				platform = new QZone();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else if (OTHER_NAMES.contains(name)) {
				platform = new Platform(name);
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
