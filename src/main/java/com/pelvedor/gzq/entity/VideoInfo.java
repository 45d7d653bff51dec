/*
 * Response wrapping a list of videos under data; getData returns null while the list is unset.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 视频列表
 */
public class VideoInfo extends BaseEntity {

	private List<VideoEntity> data;

	public List<VideoEntity> getData() {
		return data;
	}
}
