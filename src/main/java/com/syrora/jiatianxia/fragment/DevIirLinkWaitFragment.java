/*
 * Shows a grid of device types for an IR remote, picks each cell's label and icon from resource
 * arrays, and moves on to the next step when a type is tapped in link mode. The "frag_tag"
 * argument, read first in onCreateView, sets the mode. That mode chooses the title in initView and
 * whether a tap does anything in initEvent. A tap in link mode passes the type's number to
 * DevIirLinkWithProFragment through iCallback. The left tab closes the host activity.
 */
package com.syrora.jiatianxia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.fragment.ir.DevIirLinkWithProFragment;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

/**
 *  Fragment页面代替 activity  功能 DEV_IIR_LINK DEV_IIR_COPY
 */
public class DevIirLinkWaitFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Values of the "frag_tag" argument: 1 sets the link title and lets a grid tap open the next
	 * fragment, 2 only sets the copy title. Any other value sets no title and makes taps do
	 * nothing.
	 */
	public static final int DEV_IIR_LINK =1,DEV_IIR_COPY =2;

	/**
	 * Display names indexed by device-type number, not by grid position, loaded from application
	 * resources when the class is initialized.
	 */
	public static String[] igProNa = XHCApplication.getArrayResources(R.array.dev_iir_pro_to_na);
	/**
	 * Each entry is a device-type number written as text; this order sets both the grid order and
	 * which igPro icon each cell gets.
	 */
	private static String [] items = XHCApplication.getArrayResources(R.array.dev_iir_pro_to_num);

	/**
	 * Six icons in grid order, picked by cell position rather than by the type number held in the
	 * cell.
	 */
	private int[] igPro = {R.drawable.remote_search_aircondition_icon,R.drawable.remote_search_tv_icon,
			R.drawable.remote_search_tvtop_box,R.drawable.remote_search_dvd_icon,R.drawable.remote_search_iptv_icon,
			R.drawable.remote_search_speaker_icon};

	private PercentLinearLayout lv_left_tab;
	private TextView tvTitle;
	private GridView dev_iir_link_type_gv;
	private ArrayList<String>data;
	private CommonAdapter<String> adapter;
	private int  devIirUi;
	private View inflaterView;

	public DevIirLinkWaitFragment() {

	}

	public DevIirLinkWaitFragment(FragmentChangeCallback iCallback) {
		this.iCallback = iCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container ,Bundle savedInstanceState) {
		// The order matters: initView reads devIirUi, which init sets, and initEvent attaches
		// listeners to views that initView looks up.
		inflaterView = inflater.inflate(R.layout.dev_iir_link_wait_do, null);
		init();
		initView();
		initEvent();
		return inflaterView;
	}

	private void init(){
		// fragment used id
		devIirUi = getArguments().getInt ( "frag_tag" );
	}


	private void initView(){

		lv_left_tab = (PercentLinearLayout)inflaterView.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);

		if(devIirUi == DEV_IIR_LINK){
			tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_link_title));
		}else if(devIirUi == DEV_IIR_COPY){
			tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_copy));
		}

		dev_iir_link_type_gv= (GridView)inflaterView.findViewById(R.id.dev_iir_link_type_gv);
		data = new ArrayList<String>();
		for(int i = 0 ; i <items.length;i++){

			data.add( items[i] );
		}
		adapter = new CommonAdapter<String>(context,data,R.layout.dev_iir_link_type_gv_widght){
			@Override
			public void convert(ViewHolder holder, String item, int position) {

				PercentLinearLayout  v =(PercentLinearLayout)holder.getView(R.id.dev_iir_link_gv_widght_ll);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
				// Each cell takes a third of the grid's width and a quarter of its height, so the
				// cells fill a three-column, four-row layout.
				params.width=dev_iir_link_type_gv.getWidth()/3;
				params.height=dev_iir_link_type_gv.getHeight()/4;
				v.setLayoutParams(params);

				PercentLinearLayout ll = (PercentLinearLayout)holder.getView(R.id.dev_iir_link_gv_widght_ll);
				ImageView  ig =(ImageView)holder.getView(R.id.dev_iir_link_gv_widght_ig);
				TextView tv = (TextView)holder.getView(R.id.dev_iir_link_gv_widght_tv);

				ll.setVisibility(View.VISIBLE);
				// The label comes from the item's value and the icon from its position: item "3"
				// at position 0 shows igProNa[3] with igPro[0].
				tv.setText(igProNa[Integer.parseInt(item)]);
				if(item.isEmpty()){
					ig.setVisibility(View.INVISIBLE);
				}else{
					ig.setBackgroundResource(igPro[position]);
				}
			}
		};
		dev_iir_link_type_gv.setAdapter(adapter);
	}


	private void initEvent(){


		lv_left_tab.setOnClickListener(this);
		dev_iir_link_type_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try{
					Bundle data = new Bundle();
					//  传递图标参数类型
					LogUtil.e("chb113=>","=items[position]=>"+items[position]);
					// The type number, not the grid position, is passed on as "dev_pro". A
					// non-numeric entry throws here and is caught below, so that tap has no
					// effect.
					data.putInt("dev_pro", Integer.parseInt(items[position]));
					// In copy mode a tap only logs; no fragment change happens.
					if(devIirUi ==DEV_IIR_LINK){
						iCallback.addFragmentChange(DevIirLinkWaitFragment.this,DevIirLinkWithProFragment.class,data,"2");
					}

				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.lv_left_tab:
				// The back tab finishes the whole host activity, not just this fragment.
				getActivity().finish();
				break;

			default:
				break;
		}
	}

}
