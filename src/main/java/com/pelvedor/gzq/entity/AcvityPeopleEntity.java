package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 活动秀点赞人加entity
 */
public class AcvityPeopleEntity extends BaseEntity{
	/** 活动秀点赞人加 */
	public List<PeopleEntity> list;
}
