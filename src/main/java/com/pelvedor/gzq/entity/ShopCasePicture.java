/*
 * Holds one picture path for a shop case. ShopCaseInfo keeps a list of these.
 */
package com.pelvedor.gzq.entity;

public class ShopCasePicture {
    public String path;
}
