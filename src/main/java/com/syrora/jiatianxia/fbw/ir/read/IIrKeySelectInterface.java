/*
 * Callback through which a chosen key value is handed back as a string.
 */
package com.syrora.jiatianxia.fbw.ir.read;

public interface IIrKeySelectInterface {
    void keyGet(String keyValue);
}
