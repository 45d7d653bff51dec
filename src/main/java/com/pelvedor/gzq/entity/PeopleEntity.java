/*
 * Holds a contact name and a telephone number as two public string fields.
 */
package com.pelvedor.gzq.entity;

public class PeopleEntity {

    public String linkman ;
    public String tel ;
}
