/*
 * Carries a public list of HeTeamEntity rows on BaseEntity.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 和馆长组队
 */
public class HeTeamListEntity extends BaseEntity {
    public List<HeTeamEntity> list;
}
