/*
 * Describes one shop case by id, name, categories and type, together with its list of picture
 * paths.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class ShopCaseInfo {

    public String id;
    public String name;
    public String categories;
    public String type;

    public List<ShopCasePicture> picture;

}
