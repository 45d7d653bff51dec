/*
 * Carries a public list of DetailCommentEntity items on BaseEntity.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class DetailCommentListEntity extends BaseEntity {
    public List<DetailCommentEntity> list;
}
