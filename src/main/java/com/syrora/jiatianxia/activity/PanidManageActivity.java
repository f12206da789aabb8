/*
 * Reads and changes the PAN ID of a Zigbee coordinator that is reached through an RIU device. Each
 * onResume asks for the RIU devices of class zigbee and keeps the first matching id in riuId. It
 * then sends a zigbee_panid_info query, and the reply fills the PAN ID and version labels; the
 * query button repeats that request. The modify button checks the typed hex value and passes a
 * modify message with the same riu_id to a password window, whose callback reports success or
 * failure. riuId is the state these paths share, and it stays -1 until a zigbee RIU is found.
 */
package com.syrora.jiatianxia.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.RiuQueryEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.PasswordUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RiuManageUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PanidManageActivity extends BaseActivity implements
		View.OnClickListener
{
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;

	@ViewInject(id = R.id.etv_panid)
	TextView etvPanid;

	@ViewInject(id = R.id.tv_panid)
	TextView tvPanid;

	@ViewInject(id = R.id.tv_coordinator_versions)
	TextView tvVersions;

	@ViewInject(click = "onClick", id = R.id.btn_modify_panid)
	View btn_modify_panid;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;

	@ViewInject(click = "onClick", id = R.id.btn_query_panid)
	View btn_query_panid;

	private List<RiuQueryEntity> riuList = new ArrayList<RiuQueryEntity>();
	/**
	 * -1 means no zigbee RIU is known yet, and queryPanId sends nothing while it holds that value.
	 */
	private int riuId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panid_manage);
		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		new RiuManageUtils(context).Query_RiuDevice("", "zigbee",
				new RecvierCallBack()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object result)
					{
						riuList.clear();
						riuList = (List<RiuQueryEntity>) result;
						// Reset before the search, so an id from an earlier resume is not kept
						// when the new list has no zigbee entry.
						riuId = -1;
						// The first entry whose class type is exactly zigbee wins, and later ones
						// are ignored.
						for (int i = 0; i < riuList.size(); i++)
						{
							if (riuList.get(i).getRiu_class_type()
									.equals("zigbee"))
							{
								riuId = riuList.get(i).getRiu_id();
								break;
							}
						}
						if (riuId == -1)
						{
							return;
						}
						queryPanId(riuId);
					}

					// A failed device query leaves riuId and the labels as they were.
					@Override
					public void onFailure(String errorCode, Object paramObject)
					{

					}
				});

	}

	@Override
	protected void registerListeners()
	{

	}

	@Override
	protected void initViews()
	{
		textViewTitle.setText(XHCApplication.getContext().getString(
				R.string.str_panidmanage));
		// The accepted characters come from a string resource, read each time the listener asks
		// for them, and the reported input type is the password variation.
		etvPanid.setKeyListener(new DigitsKeyListener()
		{
			@Override
			protected char[] getAcceptedChars()
			{
				char[] numberChars = getStringData(R.string.login_only_can_input)
						.toCharArray();
				return numberChars;
			}

			@Override
			public int getInputType()
			{
				return InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
		});

	}

	public String getStringData(int resourceId)
	{
		return getResources().getString(resourceId);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_modify_panid:
				String newPanId = etvPanid.getText().toString();
				if (StringUtil.isEmpty(newPanId))
				{
					return;
				}

				// The first hex digit is checked on its own and any digit above 3 is rejected, so
				// "5" fails here even though 0x5 lies inside the range checked next.
				String panId_First = newPanId.substring(0, 1);
				int firstDigit = Integer.decode("0x" + panId_First);
				if (firstDigit > 3)
				{
					ToastUtil.show(
							context,
							XHCApplication.getContext().getString(
									R.string.str_toast9));
					return;
				}
				// Valid values are 1 to 16383, that is 0x0001 to 0x3FFF: "3FFF" gives 16383 and
				// passes, while "0" gives 0 and is rejected with the same toast.
				int panIdValue = Integer.decode("0x" + newPanId);
				if (panIdValue > 16383 || panIdValue < 1)
				{
					ToastUtil.show(
							context,
							XHCApplication.getContext().getString(
									R.string.str_toast9));
					return;
				}

				modifyPanID(newPanId, v);
				break;
			case R.id.lv_left_tab:
				finish();
				break;
			case R.id.btn_query_panid:
				queryPanId(riuId);
				break;
		}
	}

	/**
	 * riuId decides whether the request is sent at all, and the message carries it as riu_id.
	 */
	private void queryPanId(int riuId)
	{
		if (riuId == -1)
		{
			return;
		}
		DeviceControlUtils devUtils = new DeviceControlUtils(context);
		HashMap<String, Object> queryParams = new HashMap<String, Object>();
		queryParams.put("msg_type", "zigbee_panid_info");
		queryParams.put("command", "query");
		queryParams.put("from_role", "phone");
		queryParams.put("from_account", XHCApplication.FROM_ACCOUNT);
		queryParams.put("riu_id", riuId);
		// A query sends an empty pan_id, while modifyPanID sends the new value under the same key.
		queryParams.put("pan_id", "");
		devUtils.sendDataToServer(queryParams, new RecvierCallBack()
		{
			@Override
			public void onSuccess(Object result)
			{
				try
				{
					JSONObject jsonObj = new JSONObject(result.toString());
					// pan_id is required: if it is missing, getString throws before either label
					// is touched, so both keep their old text; version is optional.
					String panId = jsonObj.getString("pan_id");
					if (jsonObj.has("version"))
					{
						String versions = jsonObj.getString("version");
						tvVersions.setText(versions + "");
					}
					tvPanid.setText(panId + "");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorCode, Object paramObject)
			{

			}
		}, true);
	}

	private void modifyPanID(String newPanId, View v)
	{
		// Builds the same message as queryPanId but with command modify and the typed value, and
		// passes it to the password window with the clicked view; on success the label shows the
		// pan_id from the reply, not the typed text.
		PasswordUtils dialogUtils = new PasswordUtils(context);
		HashMap<String, Object> queryParams = new HashMap<String, Object>();
		queryParams.put("msg_type", "zigbee_panid_info");
		queryParams.put("command", "modify");
		queryParams.put("from_role", "phone");
		queryParams.put("from_account", XHCApplication.FROM_ACCOUNT);
		queryParams.put("riu_id", riuId);
		queryParams.put("pan_id", newPanId);

		dialogUtils.showPasswordWindow(queryParams, v, 1.0, 0.0,
				new RecvierCallBack()
				{
					@Override
					public void onSuccess(Object result)
					{
						try
						{
							JSONObject jsonObj = new JSONObject(
									result.toString());
							String panId = jsonObj.getString("pan_id");
							tvPanid.setText(panId + "");
							ToastUtil.show(context,
									R.string.tip_operate_succeed);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errorCode, Object paramObject)
					{
						ToastUtil.show(context,
								R.string.tip_operate_failure);
					}
				});

	}
}
