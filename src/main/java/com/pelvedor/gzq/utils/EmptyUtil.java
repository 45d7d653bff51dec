/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelvedor.gzq.utils;

public class EmptyUtil {
}
