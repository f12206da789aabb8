/*
 * Feeds a grid of learnable infrared keys, with one cell per key entity. Each cell is sized from
 * the grid's current width and height, its label comes from a shared key-name array, and its
 * picture is a drawable looked up by a name built from the key id and learn state. Per-key flags
 * switch the cell, the label, the delete badge and the learned marker between visible and
 * invisible, and a tap on the delete badge is forwarded to a registered listener with the cell's
 * position.
 */
package com.syrora.jiatianxia.adapter.common;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.ir.IRRemoteSocketActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.DevIirLearnKeyEntity;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

public class IirLearnAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DevIirLearnKeyEntity> data;
	private DevIirLearnKeyEntity noteDev;
	private GridView dev_iir_learn_key_gv;
	public IirLearnAdapter(Context context,
			ArrayList<DevIirLearnKeyEntity> data, GridView dev_iir_learn_key_gv) {
		this.context = context;
		this.data = data;
		this.dev_iir_learn_key_gv = dev_iir_learn_key_gv;
	}

	/**
	 * Replaces the whole list reference and asks the grid to rebind every visible cell.
	 */
	public void setData(ArrayList<DevIirLearnKeyEntity> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler = null;
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dev_iir_learn_key_gv_widght, null);
			viewHodler.learnPl = (PercentLinearLayout) convertView
					.findViewById(R.id.dev_iir_learn_key_ll);
			viewHodler.learnIg = (ImageView) convertView
					.findViewById(R.id.dev_iir_learn_key_ig);
			viewHodler.learnTv = (TextView) convertView
					.findViewById(R.id.dev_iir_learn_key_tv);
			viewHodler.learnTk = (ImageView) convertView
					.findViewById(R.id.dev_iir_copy_key_learn_tag);
			viewHodler.learnDel = (ImageView) convertView
					.findViewById(R.id.dev_iir_copy_key_learn_del);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// Kept in a field but overwritten on every bind, so it only holds the most recently bound
		// key.
		noteDev = (DevIirLearnKeyEntity) getItem(position);
		PercentLinearLayout.LayoutParams layoutParams = (PercentLinearLayout.LayoutParams) viewHodler.learnPl
				.getLayoutParams();
		// Splits the grid into four columns and five rows, e.g. an 800 x 1000 px grid gives 200 x
		// 200 px cells; before the grid is laid out both sizes are 0.
		layoutParams.width = dev_iir_learn_key_gv.getWidth()/4 ;
		layoutParams.height = dev_iir_learn_key_gv.getHeight()/5 ;
		viewHodler.learnPl.setLayoutParams(layoutParams);

		// A uiTag of 1 hides the cell but keeps its place in the grid.
		if (noteDev.getUiTag() == 1) {
			convertView.setVisibility(View.INVISIBLE);
		} else if (noteDev.getUiTag() == 0) {
			convertView.setVisibility(View.VISIBLE);
		}

		// The key id indexes the label array directly, so it must lie within that array's bounds.
		viewHodler.learnTv.setText(IRRemoteSocketActivity.keyLearnArray[noteDev
				.getKeyId()]);

		if (noteDev.getShowTv() == 1) {
			viewHodler.learnTv.setVisibility(View.INVISIBLE);
		} else if (noteDev.getShowTv() == 0) {
			viewHodler.learnTv.setVisibility(View.VISIBLE);
		}

		if (noteDev.getRightShow() == 1) {
			viewHodler.learnDel.setVisibility(View.VISIBLE);
		} else if (noteDev.getRightShow() == 0) {
			viewHodler.learnDel.setVisibility(View.INVISIBLE);
		}

		if (noteDev.getKeyHow() == 0) {
			viewHodler.learnTk.setVisibility(View.VISIBLE);
		} else {
			viewHodler.learnTk.setVisibility(View.INVISIBLE);
		}
		// keys 60..74 reuse the drawables of keys 45..59
		int imageKeyId = noteDev.getKeyId();
		// Ids 60 to 74 shift down by 15, e.g. key 62 uses the pictures of key 47.
		if (noteDev.getKeyId() > 59 && noteDev.getKeyId() < 75)
			imageKeyId = noteDev.getKeyId() - 15;
		// A keyHow of 0 selects suffix 2, and any other keyHow is used as is, e.g. key 62 with
		// keyHow 0 gives "dev_iir_copy_key_learn_47_2".
		String resKey = "dev_iir_copy_key_learn_" + imageKeyId + "_"
				+ (noteDev.getKeyHow() == 0 ? 2 : noteDev.getKeyHow());
		// getIdentifier returns 0 when no drawable has that name.
		int resId = context.getResources().getIdentifier(resKey, "drawable",
				context.getApplicationInfo().packageName);

		viewHodler.learnIg.setBackgroundResource(resId);
		viewHodler.learnIg.setTag(noteDev);
		// A new listener is attached on every bind so that it captures this bind's position, even
		// when the view is recycled from another position.
		viewHodler.learnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("happy", "---------------------------------------long ");
				// With no listener registered, taps on the delete badge do nothing beyond logging.
				if (learnListener != null) {
					learnListener.learnKeyDel(v, position);
				}
			}
		});
		return convertView;
	}

	private IirLearnListener learnListener;

	public interface IirLearnListener {
		public void learnKeyDel(View view, int position);
	}

	public void setIirLearnListener(IirLearnListener learnListener) {
		this.learnListener = learnListener;
	}

	class ViewHodler {
		public PercentLinearLayout learnPl;
		public ImageView learnIg;
		public TextView learnTv;
		public ImageView learnTk;
		public ImageView learnDel;
	}
}
