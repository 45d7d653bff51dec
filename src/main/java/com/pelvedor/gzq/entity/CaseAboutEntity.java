package com.pelvedor.gzq.entity;

import java.util.List;

/**
 *  案例相关
 */

public class CaseAboutEntity extends BaseEntity {
    public String isrelation;//是否存在相关产品  0 没有 1有
    /**
     * Related products; read together with isrelation, which flags whether any exist.
     */
    public List<CaseProductEntity> list;
}
