/*
 * Holds one place search result as an address, a city and a title, and is serializable through
 * Java object streams.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;

public class PoiSearchEntity implements Serializable{
    public String address;
    public String city;
    public String title;
}
