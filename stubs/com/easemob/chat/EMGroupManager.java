package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK's com.easemob.chat.EMGroupManager: the groups of the logged-in
 * user, in memory. Nothing in this stand-in makes a group, so the list stays empty.
 */
public class EMGroupManager {

	private static EMGroupManager instance;

	private final List<EMGroup> allGroups = new ArrayList<EMGroup>();

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	/**
	 * The groups are in memory already.
	 */
	public void loadAllGroups() {
	}

	public synchronized List<EMGroup> getGroupsFromServer() {
		return getAllGroups();
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(allGroups);
	}
}
