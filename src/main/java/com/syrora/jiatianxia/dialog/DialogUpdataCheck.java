/*
 * Shows an update prompt built from a Xiaomi market UpdateResponse as a full-screen popup centered
 * on parent. The text sets the installed version name, read from the package manager, beside the
 * offered version name, its size in megabytes and its update log. The download button's label
 * changes when WifiUtils reports no Wi-Fi. Download calls XiaomiUpdateAgent.arrange(), closes the
 * popup and then invokes the callback, while cancel only closes the popup.
 */
package com.syrora.jiatianxia.dialog;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.utils.WifiUtils;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.text.DecimalFormat;

public class DialogUpdataCheck {
	
	/**
	 * Assigned on each updataCheck call; both button handlers read it when clicked, after it has
	 * been set.
	 */
	public PopupWindow mPopupWindow = null;
	
	public void updataCheck(UpdateResponse updateInfo,Activity context,View parent,
			final DialogPopupCallBack dialogPopupCallBack){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_check_updata, null);
		TextView tv_info = (TextView) view.findViewById(R.id.tv_updata_info);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_updata_cancel);
		Button btn_ok = (Button) view.findViewById(R.id.btn_updata_download);
		// With a null response the text is left empty and the download label is unchanged, but
		// both buttons still work.
		if (updateInfo == null) {
			tv_info.setText("");
		}else {
			int versionCode = updateInfo.versionCode;
			String versionName = updateInfo.versionName;
			String updateLog = updateInfo.updateLog;
			long diffSize = updateInfo.diffSize;
			long apkSize = updateInfo.apkSize;
			// Converts bytes to megabytes with two decimals: an apkSize of 5,242,880 gives 5.0,
			// formatted as "5.00".
			DecimalFormat df = new DecimalFormat("###.00");
			double fileSize = apkSize/1024.0/1024.0;
			String apkSizes = df.format(fileSize);
			PackageManager manager = context.getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// If the package lookup fails, the current version shown stays an empty string.
			int clientVersionCode = 0;
			String clientVersionName = "";
			if (info != null) {
				clientVersionCode = info.versionCode;
				clientVersionName = info.versionName;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("当前版本："+clientVersionName+"\n")
			.append("更新版本："+versionName+"\n")
			.append("更新大小："+apkSizes+"Mb\n")
			.append("更新内容：\n")
			.append("    "+updateLog+"\n");
			tv_info.setText(sb.toString());
			WifiUtils wifiUtils = new WifiUtils(context);
			boolean wifiCheckEnable = wifiUtils.WifiCheckEnable();
			if (!wifiCheckEnable) {
				btn_ok.setText("土豪继续下载(非WiFi)");
			}
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				XiaomiUpdateAgent.arrange();
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				// The callback receives the popup reference that was just dismissed, with null as
				// its second argument.
				dialogPopupCallBack.onClick(mPopupWindow, null);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		// The popup covers the whole display, and true makes it focusable so it takes key input.
		int mWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		int mHeight = context.getWindowManager().getDefaultDisplay().getHeight();
		mPopupWindow = new PopupWindow(view, mWidth,
				mHeight, true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
}
