/*
 * Declares an empty public class that has no members.
 */
package com.syrora.jiatianxia.tool;

public class IRControlUtils {
}
