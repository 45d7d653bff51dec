/*
 * Pairs an int total with a list of FriendEntity items.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 *  车友列表
 */
public class FriendListEntity {
    public int total;//总共
    public List<FriendEntity> list;
}
