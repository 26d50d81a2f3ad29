/*
 * Shows the T-mode home screen, where the user picks pour-over or espresso and then continues.
 * setMode keeps the button highlight and m_currMode in step. The Next button reads m_currMode:
 * pour-over goes straight to the training state, while espresso opens a bottom dialog. That dialog
 * sets ESPRESSO_SCAA or ESPRESSO_CUSTOM_RECIPES on the activity before switching to espresso
 * training. On every resume the choice resets to pour-over, and a callback is registered that
 * inspects byte 11 of the device setting data. If bit 0x02 is clear, a dialog appears whose two
 * buttons both close the activity.
 */
package com.landario.jimmy.view.mode_t;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.view.dialog.IOSItemDialog;
import com.landario.jimmy.view.base.BaseFragment;
import com.library.android_common.component.common.lst.Lst;

public class TModeHomeFragment extends BaseFragment implements View.OnClickListener {

    private ImageView m_ivBack, m_ivPoourOver, m_ivEspresso;
    private FrameLayout m_flyPourBtn, m_flyEspressoBtn;
    private TextView m_tvPourOver, m_tvEspresso;
    private Button m_btnNext;
    /**
     * Starts as pour-over to match the highlight that onResume applies.
     */
    private TModeActivity.Mode m_currMode = TModeActivity.Mode.POUR_OVER;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_mode_home, container, false);
        m_ivBack = (ImageView) view.findViewById(R.id.layout_mode_home_back_iv);
        m_ivPoourOver = (ImageView)view.findViewById(R.id.layout_mode_home_icon_left_btn_img);
        m_ivEspresso = (ImageView)view.findViewById(R.id.layout_mode_home_icon_right_btn_img);
        m_flyPourBtn = (FrameLayout) view.findViewById(R.id.layout_mode_home_left_btn_fly);
        m_flyEspressoBtn = (FrameLayout)view.findViewById(R.id.layout_mode_home_right_btn_fly);
        m_tvPourOver = (TextView) view.findViewById(R.id.layout_mode_home_left_btn_txt_tv);
        m_tvEspresso = (TextView)view.findViewById(R.id.layout_mode_home_right_btn_txt_tv);
        m_btnNext = (Button)view.findViewById(R.id.layout_mode_home_next_btn);
        m_ivBack.setOnClickListener(this);
        m_flyPourBtn.setOnClickListener(this);
        m_flyEspressoBtn.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores pour-over and redraws the button highlight so the visible choice matches.
        setMode(TModeActivity.Mode.POUR_OVER);
        readModeSetting();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_mode_home_back_iv:
                getParentActivity().finish();
                break;
            case R.id.layout_mode_home_left_btn_fly:
                setMode(TModeActivity.Mode.POUR_OVER);
                break;
            case R.id.layout_mode_home_right_btn_fly:
                setMode(TModeActivity.Mode.ESPRESSO);
                break;
            case R.id.layout_mode_home_next_btn:
                if(m_currMode == TModeActivity.Mode.POUR_OVER){
                    this.getParentActivity().switchStateView(TModeActivity.TModeState.TRAINING_MODE);
                }else {//Espresso mode
                    // Offers two choices in this order: SCAA 2017 at index 0, then the custom
                    // recipe at index 1.
                    String scaa2017 = getParentActivity().getResources().getString(R.string.scaa_2017);
                    String cutomRecipt = getParentActivity().getResources().getString(R.string.custom_recipe);
                    String cancel = getParentActivity().getResources().getString(R.string.cancel);

                    IOSItemDialog dialog = new IOSItemDialog(getParentActivity(), Lst.of(scaa2017, cutomRecipt).toList());
                    dialog.setButtonHeightMedium();
                    dialog.setGravityBottom();

                    dialog.setExtraButton(cancel, ()->{
                        dialog.dismiss();
                    });

                    dialog.show((index, v)->{
                        // Only index 1 selects custom recipes; every other index falls through to
                        // SCAA. The mode is stored on the activity before the state switch, so the
                        // espresso training page sees it.
                        if(index != 1){//Scaa_2017
                            m_currMode = TModeActivity.Mode.ESPRESSO_SCAA;
                            getParentActivity().setTMode(m_currMode);
                        }else {
                            m_currMode = TModeActivity.Mode.ESPRESSO_CUSTOM_RECIPES;
                            getParentActivity().setTMode(m_currMode);
                        }
                        getParentActivity().switchStateView(TModeActivity.TModeState.TRAINING_MODE_ESPRESSO);
                        dialog.dismiss();
                    });
                }

                break;
        }
    }

    private TModeActivity getParentActivity() {
        return TModeActivity.getInstance();
    }

    /**
     * Replaces the activity's setting callback each time it is called. Data of 11 bytes or fewer
     * is ignored, because byte 11 must exist.
     */
    public void readModeSetting(){
        getParentActivity().setOnDataSettingCallback((data)->{
            if(data.size() > 11){
                checkSwitchState(data.getByte(11).byteValue());
            }
        });
    }

    //This byte is from jimmy
    private void checkSwitchState(byte mode){
        // Masks bit 0x02. For example, 0x03 & 0x02 equals 0x02, so no dialog appears, while 0x01 &
        // 0x02 equals 0, so the dialog appears.
        if(((byte)mode & 0x02) != 0x02){//Pouroverハンドル
            pouroverOffDialog();
        }
    }

    private void pouroverOffDialog(){
        // Posts the work to the UI thread, so the dialog is built there whichever thread delivers
        // the setting data.
        getParentActivity().runOnUiThread(() -> {
            LayoutInflater inflater = LayoutInflater.from(getParentActivity());

            View view = inflater.inflate(R.layout.firmware_dialog_layout, null);
            final AlertDialog poDialog = new AlertDialog
                    .Builder(getParentActivity(), R.style.AppTheme_PopDialogTheme).create();

            TextView poTextView = (TextView) view.findViewById(R.id.pop_note);
            // OK and Cancel share this listener, so either one cancels the dialog and finishes the
            // activity.
            View.OnClickListener btnListener = v -> {
                poDialog.cancel();
                getParentActivity().finish();

            };

            Button okBtn = (Button) view.findViewById(R.id.button_ok);
            okBtn.setOnClickListener(btnListener);

            Button cancelBtn = (Button) view.findViewById(R.id.button_cancel);
            cancelBtn.setOnClickListener(btnListener);

            poDialog.setView(view);
            poTextView.setText(R.string.pmode_no_mode_alert);
            poDialog.show();
        });

    }

    /**
     * Modes other than POUR_OVER and ESPRESSO fall to the empty default, leaving both the visuals
     * and m_currMode unchanged.
     */
    private void setMode(TModeActivity.Mode mode){
        switch (mode){
            case POUR_OVER:
                m_flyPourBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_button_background_blue, null));
                m_ivPoourOver.setImageResource(R.mipmap.ic_pour_over_blue);
                m_flyEspressoBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_common_btn_background, null));
                m_ivEspresso.setImageResource(R.mipmap.ic_espresso_black);
                m_tvPourOver.setTextColor(Color.WHITE);
                m_tvEspresso.setTextColor(Color.GRAY);
                m_currMode = TModeActivity.Mode.POUR_OVER;
                break;
            case ESPRESSO:
                m_flyPourBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_common_btn_background, null));
                m_ivPoourOver.setImageResource(R.mipmap.ic_pour_over_black);
                m_flyEspressoBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_button_background_blue, null));
                m_ivEspresso.setImageResource(R.mipmap.ic_espresso_blue);
                m_tvPourOver.setTextColor(Color.GRAY);
                m_tvEspresso.setTextColor(Color.WHITE);
                m_currMode = TModeActivity.Mode.ESPRESSO;
                break;
            default:
        }
    }
}
