/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK's share page). show() shares the set
 * text and links straight to the set platform, as the silent mode does.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setSiteUrl(String siteUrl) {
		params.setSiteUrl(siteUrl);
	}

	public void setSite(String site) {
		params.setSite(site);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	/**
	 * The flag is ignored in this stub, which never shows a share page, unlike ShareSDK, where
	 * false shows the edit page first.
	 */
	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform target = ShareSDK.getPlatform(context, platform);
		if (target != null) {
			if (callback != null) {
				target.setPlatformActionListener(callback);
			}
			target.share(params);
		}
	}
}
