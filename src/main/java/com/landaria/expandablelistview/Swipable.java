/*
 * Empty marker interface with no methods, only meant to be implemented.
 */
package com.landaria.expandablelistview;

public interface Swipable {
}
