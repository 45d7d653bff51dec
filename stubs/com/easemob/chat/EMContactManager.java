package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK's com.easemob.chat.EMContactManager: the contacts of the
 * logged-in user, in memory. Nothing in this stand-in adds a contact, so the list stays empty.
 */
public class EMContactManager {

	private static EMContactManager instance;

	private final List<String> contactUserNames = new ArrayList<String>();

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	public synchronized List<String> getContactUserNames() {
		return new ArrayList<String>(contactUserNames);
	}
}
