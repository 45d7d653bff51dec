/*
 * Response for one sale item: the inherited base fields plus a nested data object. That object
 * holds the name, price, original price, brand, fitting car, stock count, picture and address.
 */
package com.pelvedor.gzq.entity;

/**
 * 特卖商品详情
 */
public class SpecialEntity extends BaseEntity {

	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		private String name;
		/**
		 * Both prices are kept as text, so any arithmetic on them needs parsing first.
		 */
		private String price;
		private String originalPrice;
		private String modify;//改装品牌
		private String car;//适用车型
		/**
		 * count is a primitive, so a missing value reads as 0.
		 */
		private int count;//库存
		private String pic;
		private AddressEntity address;

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getOriginalPrice() {
			return originalPrice;
		}

		public String getModify() {
			return modify;
		}

		public String getCar() {
			return car;
		}

		public int getCount() {
			return count;
		}

		public String getPic() {
			return pic;
		}

		public AddressEntity getAddress() {
			return address;
		}
	}
}
