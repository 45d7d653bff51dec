/*
 * Holds fixed Chinese words for route text: distance units, walking, direction, boarding and
 * alighting, stations and stops, origin and destination, address and category labels, and previous
 * and next step. It has no logic or state beyond these constants.
 */
package com.pelvedor.gzq.utils;

public class NavTerms
{
    public static final String METER_UNIT = "米";
    public static final String KM_UNIT = "公里";
    public static final String WALK = "步行";
    public static final String HEADING_TO = "去往";
    public static final String STATION = "车站";
    public static final String DESTINATION = "目的地";
    public static final String ORIGIN = "出发地";
    public static final String APPROX = "大约";
    public static final String DIRECTION = "方向";
    public static final String BOARD = "上车";
    public static final String ALIGHT = "下车";
    public static final String STOP_SUFFIX = "站";
    public static final String INTERSECTION = "交叉路口";
    public static final String CATEGORY = "类别";
    public static final String ADDRESS = "地址";
    public static final String PREV_STEP = "上一步";
    public static final String NEXT_STEP = "下一步";
    public static final String BUS = "公交";
    public static final String RIDE = "乘车";
    public static final String ARRIVE = "到达";
}
