/*
 * Receives the clicked IrKeyViewHold and its position from IrKeyAdapter.
 */
package com.syrora.jiatianxia.fbw.viewhold;

public interface IOnIrKeyAdapterItemClickListener {
	 void onItemClick(IrKeyViewHold hold, int position);
}
