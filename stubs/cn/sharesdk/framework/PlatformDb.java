/*
 * Stand-in for cn.sharesdk.framework.PlatformDb (ShareSDK): the account a platform signed in,
 * kept while the platform is valid.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private final String platform;
	private String userId;
	private String userName;
	private String userIcon;
	private String token;

	PlatformDb(String platform) {
		this.platform = platform;
	}

	void putAccount(String userId, String userName, String userIcon, String token) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.token = token;
	}

	void removeAccount() {
		putAccount(null, null, null, null);
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getToken() {
		return token;
	}
}
