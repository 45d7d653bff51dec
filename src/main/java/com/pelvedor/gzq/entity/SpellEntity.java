/*
 * Holds a titled option with an int id. isChecked is a boxed Boolean that starts as null.
 */
package com.pelvedor.gzq.entity;

public class SpellEntity {
    public String title ;
    public int id ;
    public String content ;

    public Boolean isChecked ;

}
