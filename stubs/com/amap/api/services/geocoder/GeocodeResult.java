/*
 * Stand-in for com.amap.api.services.geocoder.GeocodeResult (AMap search SDK): the answer to an
 * address-to-point query. The app never makes one, so there are no members.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
