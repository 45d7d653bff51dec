/*
 * Serializable picture entry with bigpath and path variants, caption content and an int position.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;

/**
 * 活动秀详情 图片 entity
 */
public class DetailPictureEntity extends BaseEntity implements Serializable {
    public String bigpath;
    public String path;
    public String content;
    public String id;
    public String wh;
    public int position;
}
