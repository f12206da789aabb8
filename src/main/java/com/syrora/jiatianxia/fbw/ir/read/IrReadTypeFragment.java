/*
 * Lets the user pick which device type to learn, starting with air conditioner and reporting every
 * choice to the host IrReadSelectTypeActivity through setClaaType. Tapping the type text opens a
 * ShowIrPopUpWindow over a blurred snapshot of the screen. Its onShowIrItem callback switches the
 * image, both labels and classType. The next button hands control to the activity.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrora.changeskin.utils.BlurUitl;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.IrReadSelectTypeActivity;
import com.syrora.jiatianxia.config.XHCApplication;

public class IrReadTypeFragment extends Fragment implements View.OnClickListener, ShowIrPopUpWindow.IShowIritemListener {

    private View mView;
    private String classType;
    private boolean typeScreen;
    private IrReadSelectTypeActivity activity;
    private ImageView imageview;
    private TextView typeTextView, remoteTextView;

    public IrReadTypeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ir_read_type_layout, null, false);
        initView();
        return mView;
    }

    @Override
    public void onResume() {
        // Uses activity, which initView assigns during onCreateView, so the title is set again
        // each time the fragment returns to the foreground.
        activity.setIrTitle(getResources().getString(R.string.ir_read_select_type));
        super.onResume();
    }

    private void initView() {
        mView.findViewById(R.id.ir_read_next).setOnClickListener(this);
        imageview = (ImageView) mView.findViewById(R.id.ir_read_select_type_iv);
        typeTextView = (TextView) mView.findViewById(R.id.type_tv);
        remoteTextView = (TextView) mView.findViewById(R.id.remote_tv);
        typeTextView.setOnClickListener(this);
        remoteTextView.setOnClickListener(this);

        // Air conditioner is the default and is reported to the activity before the user opens the
        // popup.
        this.classType = "aircondition";
        typeScreen = true;
        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (IrReadSelectTypeActivity) getActivity();
        activity.setClaaType(classType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ir_read_next:
                activity.fragmentClick();
                break;
            case R.id.type_tv:
                ShowIrPopUpWindow showIrPopUpWindow = new ShowIrPopUpWindow(getContext(), BlurUitl.saveCurrentImage(getActivity()));
                showIrPopUpWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                // The listener is attached after the popup is shown; the chosen row arrives in
                // onShowIrItem.
                showIrPopUpWindow.setlistener(this);
                break;
            case R.id.remote_tv:
                // Shows the not-supported toast only while the TV type is chosen; with air
                // conditioner the tap does nothing here.
                if (classType == "tv") {
                    Toast.makeText(getContext(), XHCApplication.getStringResources(R.string.is_not_surport), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onShowIrItem(int position) {
        // Position 0 selects TV. Position 1 and any other value both fall back to air conditioner,
        // so each callback leaves a known type on the activity.
        if (position == 0) {
            imageview.setBackgroundResource(R.drawable.ir_read_select_type_tv);
            classType = "tv";
            typeTextView.setText(R.string.str_tv);
            remoteTextView.setText(R.string.ir_read_type_have_tv);
            activity.setClaaType(classType);
        } else if (position == 1) {
            imageview.setBackgroundResource(R.drawable.ir_read_select_type_condi);
            classType = "aircondition";
            typeTextView.setText(R.string.str_air);
            remoteTextView.setText(R.string.ir_read_type_have_screen);
            activity.setClaaType(classType);
        } else {
            imageview.setBackgroundResource(R.drawable.ir_read_select_type_condi);
            classType = "aircondition";
            typeTextView.setText(R.string.str_air);
            remoteTextView.setText(R.string.ir_read_type_have_screen);
            activity.setClaaType(classType);
        }
    }
}
