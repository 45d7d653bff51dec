/*
 * Holds a topic's id and name as strings.
 */
package com.pelvedor.gzq.entity;

public class TopicEntty {

    public String id;
    public String name ;
}
