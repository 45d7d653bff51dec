/*
 * Carries a public list of MyTeamEntity rows on BaseEntity.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 看馆长组队情况队list
 */
public class MyTeamListEntity extends BaseEntity {
    public List<MyTeamEntity> list;
}
