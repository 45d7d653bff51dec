/*
 * Stand-in for cn.sharesdk.tencent.qzone.QZone (ShareSDK): the QZone platform.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone() {
		super(NAME);
	}
}
