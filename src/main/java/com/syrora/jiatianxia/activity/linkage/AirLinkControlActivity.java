/*
 * Edits one air-conditioner command and returns it to the caller as JSON. reviseData restores
 * power, mode, wind and temperature from the func_value extra, and the buttons then change them.
 * Without a remote_id in dev_additional, presses only set conoff, cmode, cwind and temp, and save
 * returns at once. With a remote_id, each press looks its key number up among the keys
 * DeviceManageUtils reports for that remote, and save returns only from that lookup's callback
 * once the key is found.
 */
package com.syrora.jiatianxia.activity.linkage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirLinkControlActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	ImageView ivAdd;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnView;
	@ViewInject(id = R.id.iv_temp_one)
	ImageButton ivTempOne;
	@ViewInject(id = R.id.iv_temp_two)
	ImageButton ivTempTwo;

	@ViewInject(click = "onClick", id = R.id.btn_air_temp_add)
	Button btnAirTempAdd;
	@ViewInject(click = "onClick", id = R.id.btn_air_temp_sub)
	Button btnAirTempSub;
	@ViewInject(click = "onClick", id = R.id.btn_save1)
	Button btn_save;
	@ViewInject(click = "onClick", id = R.id.btn_air_wind_speed)
	Button btnAirWindSpeed;
	@ViewInject(click = "onClick", id = R.id.btn_air_mode)
	Button btnAirMode;

	@ViewInject(id = R.id.iv_air_wind_speed)
	ImageView ivAirWindSpeed;
	@ViewInject(id = R.id.iv_air_mode)
	ImageView ivAirMode;
	private boolean is_open = true;
	/**
	 * Shown temperature; the buttons keep it within 16..30 and the result stores temp-16, so 26
	 * matches ctemp's default of 10.
	 */
	private int temp = 26;
	/**
	 * windSpeed and mode run one step ahead of the display: setWindSpeed and setMode apply the
	 * current value and then advance it, so mode 2 means cooling is shown and the next press
	 * selects dehumidify.
	 */
	private int windSpeed = 1;
	private int mode = 1;
	/**
	 * Source of a key lookup: -1 while restoring, 0 for a button press, 1 for save; getAllkey's
	 * callback uses it to pick the toast on a miss and to return the result on a match.
	 */
	private int flag = -1;
	int numIcon[] = { R.drawable.lcd_num_0, R.drawable.lcd_num_1,
			R.drawable.lcd_num_2, R.drawable.lcd_num_3, R.drawable.lcd_num_4,
			R.drawable.lcd_num_5, R.drawable.lcd_num_6, R.drawable.lcd_num_7,
			R.drawable.lcd_num_8, R.drawable.lcd_num_9 };

	private DevicesInfoEntity entity;
	private int conoff=0;
	private int cwind=0;
	private int ctemp = 10;
	private int cwinddir =0;
	private int cmode = 0;
	private int ckey = 0;
	/**
	 * Last control group touched: 0 power, 1 mode, 2 temperature, 3 wind; with a remote_id save
	 * looks up that group's key, without one save copies it into ckey.
	 */
	private int type =0;
	private List<Integer> listInt;
	/**
	 * Stays -1 unless dev_additional has remote_id; that value chooses between setting fields
	 * directly and key lookups throughout.
	 */
	private int remote_id =-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_link_control);
		initViews();
		initData();
		reviseData();
	}

	private void initData() {
		is_open = true;
		setTempShow(temp);
		listInt = new ArrayList<>();

	}
	@SuppressWarnings("static-access")
	private void reviseData() {
		Intent intent =getIntent();
		if (intent!=null) {
			entity=(DevicesInfoEntity) intent.getSerializableExtra("data");
			String functionValue = intent.getStringExtra("func_value");
			JSONObject jsonObject;
			try {
				// A parse failure or a missing conoff, cmode, cwind or ckey jumps to the catch,
				// keeping the values read so far and the defaults for the rest.
				jsonObject = new JSONObject(entity.getDev_additional());
				LogUtil.e("chb11=>", "=getDev_additional==>"+entity.getDev_additional());
				LogUtil.e("chb11=>", "=func_value==>"+functionValue);

				if (jsonObject.has("remote_id")) { //是否为fractory
					remote_id=jsonObject.getInt("remote_id");
				}
				if (functionValue!=null) {
					JSONObject json = new JSONObject(functionValue);
					if (json.has("ctemp")) {

						conoff = json.getInt("conoff");
						cmode = json.getInt("cmode");
						ctemp = json.getInt("ctemp");
						cwind = json.getInt("cwind");
						ckey = json.getInt("ckey");

						if (remote_id==-1) { //非factory
							// is_open is set opposite to the wanted state because setOnOff toggles
							// it: conoff 1 ends with the closed icon and conoff 1, conoff 0 with
							// the open icon and conoff 0.
							if (conoff==1) {
								is_open=true;
							}else{
								is_open=false;
							}
							LogUtil.e("chb11=>", "=conoff==>"+conoff);
							LogUtil.e("chb11=>", "=cmode==>"+cmode);
							LogUtil.e("chb11=>", "=cwind==>"+cwind);
							LogUtil.e("chb11=>", "=temp==>"+temp);

							// setMode and setWindSpeed then write these same values back into
							// cmode and cwind and advance the cursors; ctemp 10 gives temp 26.
							mode =cmode;
							windSpeed=cwind;
							temp = ctemp+16;
							type = ckey;

							setOnOff();
							setMode();
							setWindSpeed();
							setTempShow(temp);
						}else{ //factory
							// Keys 45..59 mean cooling at ckey-29 and 60..74 heating at ckey-44,
							// so 55 and 70 both mean 26 degrees; setMode below then leaves the
							// cursor at 2 or 0, as the temperature buttons expect.
							if (ckey>=45&&ckey<=59) { //制冷 1
								temp =ckey-29;
								mode=1;
								setTempShow(ckey-29);
							}else if (ckey>=60&&ckey<=74) { //制热
								temp =ckey-44;
								mode=4;
								setTempShow(temp);
							}
							// Key 34 ends with the closed icon and 33 with the open one, since
							// setOnOff toggles is_open; the other keys only seed the cursors for
							// setMode and setWindSpeed.
							if (ckey == 34) {
								is_open = true;
								setOnOff();
							} else if(ckey == 33){
								is_open = false;
								setOnOff();
							}else if(ckey == 44){ //自动 0
								mode =0;
							}else if(ckey == 40){  //制冷 1
								mode =1;
							}else if(ckey == 42){  //除湿 2
								mode =2;
							}else if(ckey == 35){  //送风 3
								mode =3;
							}else if(ckey == 41){  //制热 4
								mode =4;
							}else if(ckey == 32){  //自动 0
								windSpeed =0;
							}else if(ckey == 36){  //低风 1
								windSpeed =1;
							}else if(ckey == 37){ //中风  2
								windSpeed =2;
							}else if(ckey == 38){  //高风 3
								windSpeed =3;
							}
							// Temperature keys give type 2, 35 and 40..44 give 1, 32 and 36..38
							// give 3, and power keys 33 and 34 leave it unchanged.
							if (ckey>=45) {
								type = 2;
							}else if (ckey>=40 || ckey==35) {
								type = 1;
							}else if (ckey==32 || (ckey>=36&&ckey<=38)) {
								type = 3;
							}
							// With a remote_id these calls, like setOnOff above, start lookups
							// while flag is still -1, so a match updates ckey and the fields
							// silently and a miss shows nothing.
							setMode();
							setWindSpeed();
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
	}

	@Override
	protected void initViews() {
		tvTitle.setText(getString(R.string.airc_remote_control));
		ivAdd.setImageDrawable(getResources().getDrawable(
				R.drawable.air_con_open));
		ivAirWindSpeed.setImageDrawable(getResources().getDrawable(
				R.drawable.air_con_auto));
		ivAirMode.setImageDrawable(getResources().getDrawable(
				R.drawable.air_con_auto));
	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		// Resetting flag to 0 makes lookups from these presses toast copy_learn_key when the key
		// is missing.
		flag = 0;
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.btn_save1:
			// With a remote_id the result comes only from the lookup callback; otherwise ckey
			// becomes the group number in type and the result returns at once.
			if (remote_id!=-1) {
				setOnClickValue();
			}else{
				ckey = type;
				setResultData();
			}

			break;
		case R.id.iv_top_add:
			type = 0;
			setOnOff();
			break;
			case R.id.btn_air_temp_add:
				type = 2;
				if (temp >= 30) {
					ToastUtil.show(context,R.string.tip_temp_too_hight);
					return;
				}
				temp += 1;
				// Only cooling (cursor 2, key temp+29) and heating (cursor 0, key temp+44) have
				// temperature keys here; in other modes the step is undone with a toast. Cooling
				// at 26 raised to 27 looks up key 56.
				if (remote_id!=-1) {
					if (mode==2) {
						getAllkey(temp+29);
						setTempShow(temp);
					}else if (mode==0) {
						getAllkey(temp+44);
						setTempShow(temp);
					}else{
						temp-=1;
						ToastUtil.showLong(this, getString(R.string.ari_mode_staus));
					}

				}else{
					setTempShow(temp);
				}

				break;
			case R.id.btn_air_temp_sub:
				type = 2;
				// Same rules as raising, with 16 as the floor; heating at 17 lowered to 16 looks
				// up key 60.
				if (temp <= 16) {
					ToastUtil.show(context,R.string.tip_temp_too_low);
					return;
				}
				temp -= 1;
				LogUtil.v("chb1111=>", "==cmode="+cmode);
				LogUtil.v("chb1111=>", "==remote_id="+remote_id);
				if (remote_id!=-1) {
					if (mode==2) {
						getAllkey(temp+29);
						setTempShow(temp);
					}else if (mode==0) {
						getAllkey(temp+44);
						setTempShow(temp);
					}else{
						temp+=1;
						ToastUtil.showLong(this, getString(R.string.ari_mode_staus));
					}

				}else{
					LogUtil.v("chb1111=>", "====================================================="+"");
					setTempShow(temp);
				}

				break;
			case R.id.btn_air_wind_speed:
				type = 3;
				setWindSpeed();
				break;
			case R.id.btn_air_mode:
				type = 1;
				setMode();
				break;
			}

	}

	/**
	 * Parses dev_additional into a new object, adds the command and returns it as functionValue
	 * with result code 100 before closing. ctemp is recomputed from temp, 26 giving 10; on a JSON
	 * error nothing is returned and the screen stays open.
	 */
	@SuppressWarnings("static-access")
	private void setResultData() {
		Intent intent = new Intent();
		LogUtil.e("setWindSpeed=>", "=ckey::=>"+ckey);
		JSONObject jsonobeject;
		try {
			LogUtil.e("chb11=>?", "=ctemp=>"+temp);
			jsonobeject = new JSONObject(entity.getDev_additional());
			jsonobeject.put("power", "on");
			jsonobeject.put("cmode", cmode);
			jsonobeject.put("conoff", conoff);
			jsonobeject.put("ctemp", temp-16);
			jsonobeject.put("cwind", cwind);
			jsonobeject.put("cwinddir", cwinddir);
			jsonobeject.put("ckey", ckey);

			intent.putExtra("functionValue", jsonobeject.toString());
			setResult(100, intent);
			LogUtil.e("chb11=>", "=finish="+jsonobeject.toString());
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 设置制冷制热模式
	 */
	@SuppressWarnings("static-access")
	private void setMode() {
		// Cycles auto 44, cooling 40, dehumidify 42, fan 35, heating 41: each branch shows the
		// current cursor's icon, records it in cmode or by key lookup, then advances; values
		// outside 0..4 change nothing.
		if (mode == 0) {
			mode = 1;
			ivAirMode.setImageDrawable(getResources().getDrawable(
					R.drawable.air_con_auto));
			if (remote_id!=-1) {
				getAllkey(44);
			}else{
				cmode= 0;
			}
		} else if (mode == 1) {
			mode = 2;
			ivAirMode.setImageDrawable(getResources().getDrawable(
					R.drawable.air_con_cold));
			if (remote_id!=-1) {
				getAllkey(40);
			}else{
				cmode= 1;
			}
		} else if (mode == 2) {
			mode = 3;
			ivAirMode.setImageDrawable(getResources().getDrawable(
					R.drawable.air_con_dry));
			if (remote_id!=-1) {
				getAllkey(42);
			}else{
				cmode= 2;
			}
		} else if (mode == 3) {
			mode = 4;
			ivAirMode.setImageDrawable(getResources().getDrawable(
					R.drawable.air_con_tongfeng));
			if (remote_id!=-1) {
				getAllkey(35);
			}else{
				cmode= 3;
			}
		} else if (mode == 4) {
			mode = 0;
			ivAirMode.setImageDrawable(getResources().getDrawable(
					R.drawable.air_con_warm));
			if (remote_id!=-1) {
				getAllkey(41);
			}else{
				cmode= 4;
			}
		}
	}

	/**
	 * 设置空调风速
	 */
	@SuppressWarnings("static-access")
	private void setWindSpeed() {

		LogUtil.e("setWindSpeed=>", "=setWindSpeed::=>"+windSpeed);
		// Same pattern for wind: 0 auto key 32, 1 low 36, 2 middle 37, 3 high 38, then back to 0.
		if (windSpeed == 0) {
			windSpeed = 1;
			ivAirWindSpeed.setImageDrawable(getResources().getDrawable(
					R.drawable.air_con_auto));
			if (remote_id!=-1) {
				getAllkey(32);
			}else{
				cwind=0;
			}

		} else if (windSpeed == 1) {
			windSpeed = 2;
			ivAirWindSpeed.setImageDrawable(getResources().getDrawable(
					R.drawable.air_wind_speed_low));
			if (remote_id!=-1) {
				getAllkey(36);
			}else{
				cwind=1;
			}

		} else if (windSpeed == 2) {
			windSpeed = 3;
			ivAirWindSpeed.setImageDrawable(getResources().getDrawable(
					R.drawable.air_wind_speed_mid));
			if (remote_id!=-1) {
				getAllkey(37);
			}else{
				cwind=2;
			}

		} else if (windSpeed == 3) {
			windSpeed = 0;
			ivAirWindSpeed.setImageDrawable(getResources().getDrawable(
					R.drawable.air_wind_speed_hig));
			if (remote_id!=-1) {
				getAllkey(38);
			}else{
				cwind=3;
			}

		}
	}

	/**
	 * 切换空调开关
	 */
	@SuppressWarnings("static-access")
	private void setOnOff() {

		// Without a remote_id closing sets conoff 1 and opening conoff 0; with one, closing looks
		// up key 34 and opening key 33.
		if (is_open) {
			is_open = false;
			ivAdd.setImageDrawable(getResources().getDrawable(
					R.drawable.air_con_close));
			if (remote_id!=-1) {
				getAllkey(34);
			}else{
				conoff=1;
			}
		} else {
			ivAdd.setImageDrawable(getResources().getDrawable(
					R.drawable.air_con_open));
			is_open = true;
			if (remote_id!=-1) {
				getAllkey(33);
			}else{
				conoff=0;
			}
		}
	}

	/**
	 * Draws two LCD digits: 26 becomes numIcon[2] and numIcon[6], 0 shows two zeros, 1..9 and
	 * negatives leave the display as it was, and three-digit values show their first two digits.
	 */
	private void setTempShow(int temp) {
		String tempString;
		int int_temp1;
		int int_temp2;

		if (temp == 0) {
			ivTempOne.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.lcd_num_0));
			ivTempTwo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.lcd_num_0));
		} else if (temp >= 10) {
			tempString = String.valueOf(temp);
			int_temp1 = Integer.valueOf(tempString.substring(0, 1));
			int_temp2 = Integer.valueOf(tempString.substring(1, 2));
			ivTempOne.setBackgroundResource(numIcon[int_temp1]);
			ivTempTwo.setBackgroundResource(numIcon[int_temp2]);
		}
	}
	/**
	 * callFlag snapshots flag so a later press cannot change how this reply is handled. The reply
	 * must be a JSON string with result success and keys_id entries holding key_id; the first
	 * entry equal to key sets ckey, runs setValue and, for a save, returns the result.
	 */
	private void getAllkey(final int key) {
		final int callFlag = flag;
		DeviceManageUtils manageUtils = new DeviceManageUtils(this);
		manageUtils.getAllKeysByRemoteId(

				entity.getDev_additional(),
				entity.getDev_net_addr(),
				entity.getDev_id(),
				remote_id,
				new RecvierCallBack() {



					public void onSuccess(Object data2) {
						try {
							if (data2 != null) {
								JSONObject jsonObject1 = new JSONObject((String) data2);
								LogUtil.e("chb11=>", "=jsonArray::=>"+jsonObject1.getString("result"));

								if ("success".equals(jsonObject1.getString("result"))) {
									JSONArray jsonArray = jsonObject1.getJSONArray("keys_id");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = new JSONObject(jsonArray.get(i).toString());
										LogUtil.e("chb11=>", "=jsonObject2::=>"+jsonObject2.getInt("key_id")+"=key="+key);

										if (jsonObject2.getInt("key_id")==key) {
											ckey = key;
											LogUtil.e("setWindSpeed=>", "=key::=>"+key);
												setValue();
											if (callFlag==1) {
												setResultData();
											}

											return;
										}

									}
									// 没有找到对应的按键
									if (callFlag==1) {
										ToastUtil.showLong(context, context.getResources().getString(R.string.select_copy_learn_key));
									}else{
										if (callFlag==0) {
											ToastUtil.showLong(context, context.getResources().getString(R.string.copy_learn_key));
										}
									}
								}
							} else {
								ToastUtil.showLong(context,context.getResources().getString(R.string.tips_data_error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}

					// Failures are only logged, so a save waiting on this lookup returns nothing.
					public void onFailure(String errormsg, Object data2) {
						LogUtil.e("chb11=>", "=errormsg::data2=>"+data2);
					}
				});

	}
	private void setValue() {


		// Temperature is tested first against the current temp: within 16..30 the keys temp+29 and
		// temp+44 span 45..74 and cannot collide with function keys 32..44.
		if (ckey==temp+29 || ckey==temp+44) {
			ctemp=temp-16;
		}else if (ckey == 44) {  //自动 0
			cmode =0;
		}else if(ckey == 40){  //制冷 1
			cmode =1;
		}else if(ckey == 42){  //除湿 2
			cmode =2;
		}else if(ckey == 35){  //送风 3
			cmode =3;
		}else if(ckey == 41){  //制热 4
			cmode =4;
		}else if(ckey == 34){  //开始 0
			conoff =0;
		}else if(ckey == 33){  //关机 1
			conoff =1;
		}else if(ckey == 32){  //自动 0
			cwind =0;
		}else if(ckey == 36){  //低风 1
			cwind =1;
		}else if(ckey == 37){ //中风  2
			cwind =2;
		}else if(ckey == 38){  //高风 3
			cwind =3;
		}
		
	}
	/**
	 * Looks up the key for the group in type from the stored fields, except temperature, which
	 * uses the mode cursor. Temperature outside cooling or heating, or out-of-range values, sends
	 * nothing, so save does nothing.
	 */
	private void setOnClickValue() {
		flag = 1;
		if (type==0) {
			if (conoff==0) {
				getAllkey(34);
			}else{
				getAllkey(33);
			}
		}else if (type ==1) {
			if (cmode==0) {
				getAllkey(44);
			}else if(cmode==1){  //制冷 1
				getAllkey(40);
			}else if(cmode==2){  //除湿 2
				getAllkey(42);
			}else if(cmode==3){  //送风 3
				getAllkey(35);
			}else if(cmode==4){  //制热 4
				getAllkey(41);
			}
		}else if (type ==2) {
			if (mode==2) {
				getAllkey(temp+29);
			}else if (mode==0) {
				getAllkey(temp+44);
			}
		}else if (type ==3) {
			if (cwind==0) {
				getAllkey(32);
			}else if(cwind==1){  //低风 1
				getAllkey(36);
			}else if(cwind==2){ //中风  2
				getAllkey(37);
			}else if(cwind==3){  //高风 3
				getAllkey(38);
			}
			
		}
		
	}

	@Override
	protected void registerListeners() {

	}

}
