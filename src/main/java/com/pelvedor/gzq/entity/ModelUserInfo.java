/*
 * Holds the model-user list; the setter keeps the caller's reference and the getter returns it.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 车型车友界面的info
 */
public class ModelUserInfo extends BaseEntity {
	/** 车型车友界面的数据 */
	private List<ModelUserEntity> list;

	public List<ModelUserEntity> getList() {
		return list;
	}

	public void setList(List<ModelUserEntity> list) {
		this.list = list;
	}

}
