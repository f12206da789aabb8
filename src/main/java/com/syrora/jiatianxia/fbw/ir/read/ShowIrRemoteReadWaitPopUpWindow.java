/*
 * Full-screen popup for reading a key from a physical remote, with two panels: a waiting panel
 * with an animated arrow, and a config panel showing the captured key's signal quality. The
 * constructor inflates the layout and binds views. startAnimator shows the waiting panel and
 * starts the loop, changeView swaps to the config panel with the result, and dismiss stops the
 * loop before closing. The three config buttons only report codes to the callback; the popup does
 * not close itself on those taps.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;

import java.lang.ref.WeakReference;

public class ShowIrRemoteReadWaitPopUpWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Created in initView, so startAnimator and dismiss rely on the constructor having completed.
     */
    ObjectAnimator ofFloat;
    private WeakReference<Context> mContext;
    private View ig;
    private View ig1;
    private View ig2;
    private View ig3;
    private View ig4;
    private View waiting;
    private View config;
    private ImageView signalImage;
    private TextView signalText;
    private View test;
    private View configButton;
    private View configButtonCancel;
    private View mMenuView;

    private IIrReadConfigInterface callBack;
    /**
     * Keyframes for the leading arrow's translationX, from 0 down to -60 in four steps per
     * one-second cycle.
     */
    private float[] values = new float[]{0, -16, -32, -48, -60};
    /**
     * Values 1 and 2 each pick a background drawable for the remote image; any other value keeps
     * the layout's own background.
     */
    private int type;
    private ImageView remote_bg;

    public ShowIrRemoteReadWaitPopUpWindow(Context context , IIrReadConfigInterface callBack ,int type) {
        mContext =  new WeakReference<>(context);
        this.callBack = callBack;
        this.type = type;
        initPop();
        initView();
    }

    private void initView() {
        ig = mMenuView.findViewById(R.id.ir_read_remote_arrow_ig);
        ig1 = mMenuView.findViewById(R.id.ir_read_remote_arrow_ig1);
        ig2 = mMenuView.findViewById(R.id.ir_read_remote_arrow_ig2);
        ig3 = mMenuView.findViewById(R.id.ir_read_remote_arrow_ig3);
        ig4 = mMenuView.findViewById(R.id.ir_read_remote_arrow_ig4);
        remote_bg = (ImageView)(mMenuView.findViewById(R.id.yaokongqi_bg));
        if (type == 1){
            remote_bg.setBackgroundResource(R.drawable.ir_read_remote_air_bf);
        }else if (type == 2){
            remote_bg.setBackgroundResource(R.drawable.ir_read_remote_read_remote);
        }
        ofFloat = ObjectAnimator.ofFloat(ig, "translationX", values);
        ofFloat.setDuration(1000);
        ofFloat.setRepeatCount(ObjectAnimator.INFINITE);
        ofFloat.setRepeatMode(ObjectAnimator.INFINITE);
        // Reveal more arrows the further the leading arrow has moved
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // At -10 only ig3 shows, at -20 ig2 and ig3 show, and at -40 all three show. At
                // -48 or below no branch runs, so the last visibility holds until the next cycle
                // starts near 0. ig4 is never changed here.
                if (f > -16) {
                    ig1.setVisibility(View.GONE);
                    ig2.setVisibility(View.GONE);
                    ig3.setVisibility(View.VISIBLE);
                }
                else if (f > -32) {
                    ig1.setVisibility(View.GONE);
                    ig2.setVisibility(View.VISIBLE);
                    ig3.setVisibility(View.VISIBLE);
                } else if (f > -48) {
                    ig1.setVisibility(View.VISIBLE);
                    ig2.setVisibility(View.VISIBLE);
                    ig3.setVisibility(View.VISIBLE);
                }
            }
        });
        waiting = mMenuView.findViewById(R.id.ir_key_read_waiting);
        config = mMenuView.findViewById(R.id.ir_key_read_config);
        signalImage = (ImageView) mMenuView.findViewById(R.id.ir_remote_key_signal);
        signalText = (TextView) mMenuView.findViewById(R.id.ir_remote_key_signal_text);
        configButton = mMenuView.findViewById(R.id.ir_remote_key_config_button);
        configButtonCancel = mMenuView.findViewById(R.id.ir_remote_key_config_button_cancel);
        test = mMenuView.findViewById(R.id.ir_remote_key_config_test);
        configButton.setOnClickListener(this);
        configButtonCancel.setOnClickListener(this);
        test.setOnClickListener(this);
    }

    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) mContext.get()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_ir_read_remote_read_wait_layout, null);
        this.setContentView(mMenuView);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }


    public void startAnimator() {
        waiting.setVisibility(View.VISIBLE);
        config.setVisibility(View.GONE);
        ofFloat.start();
    }

    @Override
    public void dismiss() {
        Log.d("fbw", "ShowIrRemoteReadWaitPopUpWindow  dismiss");
        // The animator repeats forever, so it must be cancelled here or it would keep updating
        // views after the window closes.
        ofFloat.cancel();
        super.dismiss();
    }


    public void changeView(IrReadDiyKey diy) {
        waiting.setVisibility(View.GONE);
        config.setVisibility(View.VISIBLE);
        // Values 0, 1 and 2 each pick a signal drawable; any other value keeps the previous image.
        if (diy.quality == 0) {
            signalImage.setBackgroundResource(R.drawable.ir_remote_key_good);
        } else if (diy.quality == 1) {
            signalImage.setBackgroundResource(R.drawable.ir_remote_key_liang);
        } else if (diy.quality == 2) {
            signalImage.setBackgroundResource(R.drawable.ir_remote_key_bad);
        }
        // Joins a localized label, then ：RCA, then the captured length in brackets. For example, a
        // length of 68 ends the text with ：RCA (68).
        signalText.setText(XHCApplication.getStringResources(R.string.str_text_agreement_2) + "：RCA (" + diy.length + ")");
    }
    /**
     * Receives 1 from the config button, 2 from cancel and 3 from test; the receiver decides
     * whether to dismiss.
     */
    public interface IIrReadConfigInterface{
        void irReadConfigCallBack(int type);
    }

    @Override
    public void onClick(View v) {
        // Without a callback, any of the three buttons just closes the popup.
        if (callBack == null){
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.ir_remote_key_config_button:
                callBack.irReadConfigCallBack(1);
                break;
            case R.id.ir_remote_key_config_button_cancel:
                callBack.irReadConfigCallBack(2);
                break;
            case  R.id.ir_remote_key_config_test:
                callBack.irReadConfigCallBack(3);
                break;
        }
    }
}
