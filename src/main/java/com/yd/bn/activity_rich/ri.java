/*
 * Declares an empty public class ri with no fields or methods.
 */
package com.yd.bn.activity_rich;

public class ri {
}
