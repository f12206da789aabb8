/*
 * Declares an empty class with no fields or methods.
 */
package com.syrora.jiatianxia.entity;

public class LockBrand
{
}
