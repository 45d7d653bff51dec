/*
 * Wraps a single Shield object, not a list, in a field named list. Shield is a non-static inner
 * class.
 */
package com.pelvedor.gzq.entity;

public class ShieldMessage extends BaseEntity {

    public Shield list;

    public class Shield {

        public String isfriend ; // 是否是好友
        public String name ;
        public String shield;
    }
}
