/*
 * Wraps a list of address and phone pairs. UsedMessage is a non-static inner class, so each
 * instance needs an enclosing instance.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class PeopleMessageEntity extends BaseEntity {
    public List<UsedMessage> list ;

    public class UsedMessage {

        public String delyaddress ;
        public String tel;
    }
}
