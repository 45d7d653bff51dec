/*
 * Describes one case on a shop detail page, with its share url, content, an int praise count and a
 * picture list.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class ShopDetailCase {
    public String id ;
    public String name ;
    public String categories;
    public String type ;
    public String shareUrl ;
    public String content ;
    public int praise;
    public List<DetailPictureEntity> picture;
}
