/*
 * A response envelope holding a list of friends. Each ListEntity is serializable on its own, so a
 * single entry can be passed around by itself.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 好友列表
 */
public class FriendsEntity extends BaseEntity {

	/**
	 * Null when not sent.
	 */
	private List<ListEntity> list;

	public List<ListEntity> getList() {
		return list;
	}

	public static class ListEntity implements Serializable {
		private int uid;
		private String name;
		private String logo;
		private int type;// 2 为店铺
		private String prestige;
		private String share;
		/**
		 * attention, fans and share are held as strings, so parse them before doing any math.
		 */
		private String attention;
		private String fans;
		/**
		 * selected is the only mutable field; it starts false and is set through setSelected for
		 * each chosen entry.
		 */
		private boolean selected;

		public int getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		public String getLogo() {
			return logo;
		}

		public int getType() {
			return type;
		}

		public String getPrestige() {
			return prestige;
		}

		public String getShare() {
			return share;
		}

		public String getAttention() {
			return attention;
		}

		public String getFans() {
			return fans;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
