package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK's com.easemob.chat.EMGroup: a chat group.
 */
public class EMGroup {

	private final String groupId;

	public EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
