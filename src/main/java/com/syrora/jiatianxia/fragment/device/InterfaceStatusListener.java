package com.syrora.jiatianxia.fragment.device;

import com.syrora.ir.smartconnection.bean.IRDeviceTempandHumEntity;
import com.syrora.jiatianxia.entity.AirCutEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;

/**
 * Callbacks from device views to the screen that hosts them.
 */
public interface InterfaceStatusListener {

	void showCamera(int flag);
	
	void onCameraClicked(DevicesInfoEntity devEntity) ;
	
	void airFruitShow(AirCutEntity cutEntity, IRDeviceTempandHumEntity tempEntity,
					  String etCurrentTemp, String etCurrentHum);
	
	void ixmetraDisplay();
	
}
