/*
 * Declares a callback type with a single no-argument onSuccess method.
 */
package com.syrora.jiatianxia.tool;

public interface ISoundPoolLoaded {
    void onSuccess();
}
