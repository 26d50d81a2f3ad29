/*
 * Home screen for E mode where the user picks either an espresso recipe or a quick espresso and
 * then moves on. The two choice buttons call setMode, which highlights the picked one and stores
 * it in m_currMode. The next button reads m_currMode to choose the activity's next state. onResume
 * resets the labels and the choice every time the screen returns.
 */
package com.landario.jimmy.view.mode_e;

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
import com.landario.jimmy.view.base.BaseFragment;

public class EModeHomeFragment extends BaseFragment implements View.OnClickListener{
    private ImageView ivBack, ivLeft, ivRight;
    private FrameLayout flyLeftBtn, flyRightBtn;
    private TextView tvMode, tvModeTxt, tvSubTitle, tvLeft, tvRight;

    private Button m_btnNext;

    /**
     * The current choice; the next button reads it to pick the target state, and setMode and
     * onResume write it.
     */
    private EModeActivity.Mode m_currMode = EModeActivity.Mode.ESPRESSO_RECIPE;

    public EModeHomeFragment () {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_mode_home, container, false);
        ivBack = (ImageView) view.findViewById(R.id.layout_mode_home_back_iv);
        ivLeft = (ImageView) view.findViewById(R.id.layout_mode_home_icon_left_btn_img);
        ivRight = (ImageView) view.findViewById(R.id.layout_mode_home_icon_right_btn_img);
        flyLeftBtn = (FrameLayout) view.findViewById(R.id.layout_mode_home_left_btn_fly);
        flyRightBtn = (FrameLayout) view.findViewById(R.id.layout_mode_home_right_btn_fly);
        tvMode = (TextView) view.findViewById(R.id.layout_title_mode_tv);
        tvModeTxt = (TextView) view.findViewById(R.id.layout_title_mode_txt_tv);
        tvSubTitle = (TextView) view.findViewById(R.id.layout_title_sub_tv);
        tvLeft = (TextView) view.findViewById(R.id.layout_mode_home_left_btn_txt_tv);
        tvRight = (TextView) view.findViewById(R.id.layout_mode_home_right_btn_txt_tv);
        m_btnNext = (Button) view.findViewById(R.id.layout_mode_home_next_btn);

        ivBack.setOnClickListener(this);
        flyLeftBtn.setOnClickListener(this);
        flyRightBtn.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);
        return view;
    }

    private EModeActivity getParentActivity() { return EModeActivity.getInstance(); }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts again at the recipe choice, so an earlier pick is not kept after
        // leaving this screen.
        m_currMode = EModeActivity.Mode.ESPRESSO_RECIPE;
        tvMode.setText("E");
        tvModeTxt.setText(R.string.mode);
        tvSubTitle.setVisibility(View.INVISIBLE);
        tvLeft.setText(R.string.espresso_recipe);
        tvRight.setText(R.string.quick_espresso);
        setMode(m_currMode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_mode_home_back_iv:
                // Finishes the activity and then sets its recording-mode flag through the same
                // static instance.
                getParentActivity().finish();
                getParentActivity().setRecodingMode(true);
                break;

            case R.id.layout_mode_home_left_btn_fly:
                setMode(EModeActivity.Mode.ESPRESSO_RECIPE);
                break;
            case R.id.layout_mode_home_right_btn_fly:
                setMode(EModeActivity.Mode.QUICK_ESPRESSO);
                break;

            case R.id.layout_mode_home_next_btn:
                // The subtitle, hidden by onResume, becomes visible once the user moves on.
                tvSubTitle.setVisibility(View.VISIBLE);
                // A recipe choice goes to ESPRESSO_RECIPE_STATE; a quick espresso goes straight to
                // BREW_RECORDS_STATE.
                if (m_currMode == EModeActivity.Mode.ESPRESSO_RECIPE) {
                    m_currMode = EModeActivity.Mode.ESPRESSO_RECIPE;
                    getParentActivity().switchStateView(EModeActivity.EModeState.ESPRESSO_RECIPE_STATE);

                } else {
                    getParentActivity().switchStateView(EModeActivity.EModeState.BREW_RECORDS_STATE);
                }

                break;
        }
    }

    /**
     * The chosen button gets the blue background and white text, and the other gets the common
     * background and gray text, so only one choice ever looks active.
     */
    private void setMode (EModeActivity.Mode mode) {

        switch (mode) {
            case ESPRESSO_RECIPE:
                // Drawables are loaded with a null theme through getDrawable(int, Theme).
                flyLeftBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_button_background_blue, null));
                ivLeft.setImageResource(R.mipmap.ic_recipe);
                flyRightBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_common_btn_background, null));
                ivRight.setImageResource(R.mipmap.ic_espresso_black);

                tvLeft.setTextColor(Color.WHITE);
                tvRight.setTextColor(Color.GRAY);
                m_currMode = EModeActivity.Mode.ESPRESSO_RECIPE;
                break;

            case QUICK_ESPRESSO:
                flyLeftBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_common_btn_background, null));
                flyRightBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_button_background_blue, null));
                ivRight.setImageResource(R.mipmap.ic_espresso_blue);

                tvLeft.setTextColor(Color.GRAY);
                tvRight.setTextColor(Color.WHITE);
                m_currMode = EModeActivity.Mode.QUICK_ESPRESSO;
                break;
        }
    }
}
