/*
 * Callback that onDismiss calls with an XHCUtilPopUpWindow.
 */
package com.syrora.jiatianxia.fbw.util;

public interface OnDismissListener {
    void onDismiss(XHCUtilPopUpWindow window);
}
