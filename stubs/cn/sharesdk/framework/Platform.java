/*
 * Stand-in for cn.sharesdk.framework.Platform (ShareSDK): one social platform, signing in and
 * sharing without any outside service. showUser() signs in the account of the system property
 * gzq.sharesdk.user ("userId,userName,userIcon", default "10001,车友,"); share() shares. The outcome
 * of both is the system property gzq.sharesdk: "complete" (default), "error" or "cancel". The
 * listener is called on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getToken() != null;
	}

	public void removeAccount() {
		db.removeAccount();
	}

	/**
	 * The flag is ignored in this stub, unlike ShareSDK, where true turns off signing in through
	 * the platform's own app.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		String[] user = System.getProperty("gzq.sharesdk.user", "10001,车友,").split(",", 3);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", user[0]);
		res.put("nickname", user.length > 1 ? user[1] : "");
		res.put("icon", user.length > 2 ? user[2] : "");
		if ("complete".equals(outcome())) {
			db.putAccount(user[0], (String) res.get("nickname"), (String) res.get("icon"), name + "-token-" + user[0]);
		}
		answer(ACTION_USER_INFOR, res);
	}

	/**
	 * The params are ignored in this stub and nothing is posted, unlike ShareSDK, which sends the
	 * content to the platform.
	 */
	public void share(ShareParams params) {
		answer(ACTION_SHARE, new HashMap<String, Object>());
	}

	private static String outcome() {
		return System.getProperty("gzq.sharesdk", "complete");
	}

	private void answer(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		final String outcome = outcome();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if ("error".equals(outcome)) {
					l.onError(Platform.this, action, new Throwable(name + ": error"));
				} else if ("cancel".equals(outcome)) {
					l.onCancel(Platform.this, action);
				} else {
					l.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams {
		private int shareType;
		private String title;
		private String titleUrl;
		private String text;
		private String imagePath;
		private String imageUrl;
		private String site;
		private String siteUrl;
		private String url;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public String getSiteUrl() {
			return siteUrl;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
