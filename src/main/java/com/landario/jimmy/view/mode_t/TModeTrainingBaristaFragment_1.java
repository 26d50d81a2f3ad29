/*
 * Lets the user choose between single, random and recipe training and routes onward from that
 * choice. setMode is the one place that restyles the three mode buttons, shows the chosen mode's
 * icon, stores the choice in m_currMode and pushes it to the parent activity with setTMode. The
 * Next button then branches on m_currMode: recipe leads to the level picker in
 * TModeSelectRecipeFragment, which replaces the mode with a level-specific one, while single and
 * random go to the velocity view. The back, rules and record buttons only switch the activity's
 * state view.
 */
package com.landario.jimmy.view.mode_t;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.view.base.BaseFragment;
import com.landario.jimmy.view.mode_t.TModeActivity.Mode;

/**
 * Holds no data of its own beyond the selected mode; the activity returned by
 * TModeActivity.getInstance receives the mode and performs every screen switch.
 */
public class TModeTrainingBaristaFragment_1 extends BaseFragment implements View.OnClickListener{

    private LinearLayout m_llvBack;
    private LinearLayout m_llvRecord;
    private FrameLayout m_flvSingleBtn;
    private FrameLayout m_flvRandomBtn;
    private FrameLayout m_flvRecipeBtn;
    private TextView m_tvSingleTxt;
    private TextView m_tvRandomTxt;
    private TextView m_tvRecipeTxt;
    private TextView m_tvSingleSubTitle;
    private TextView m_tvRandomSubTitle;
    private TextView m_tvRecipeSubTitle;
    private ImageView m_imgSingleIcon;
    private ImageView m_imgRandomIcon;
    private ImageView m_imgRecipeIcon;
    private ImageView m_imgBackIcon;
    private Button    m_btnNext;
    private Button    m_btnRules;

    /**
     * Defaults to single and is applied in onCreateView, so the first highlight and the activity's
     * mode agree; because it is a field, a view rebuilt on the same fragment instance restores the
     * last choice.
     */
    private Mode m_currMode = Mode.SINGLE;

    /**
     * Binds views and listeners, then calls setMode with the stored mode; that call must come
     * after the lookups because setMode touches every button, icon and label.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tmode_training_barista, container, false);

        /*control*/
        m_llvBack            = (LinearLayout) view.findViewById(R.id.fragment_tmode_training_back_llv);
        m_llvRecord          = (LinearLayout) view.findViewById(R.id.fragment_tmode_training_record_llv);
        m_flvSingleBtn       = (FrameLayout) view.findViewById(R.id.fragment_tmode_training_single_mode_btn_flv);
        m_flvRandomBtn       = (FrameLayout) view.findViewById(R.id.fragment_tmode_training_random_mode_btn_flv);
        m_flvRecipeBtn       = (FrameLayout) view.findViewById(R.id.fragment_tmode_training_recipe_mode_btn_flv);
        m_tvSingleTxt        = (TextView)     view.findViewById(R.id.fragment_tmode_training_single_mode_tv);
        m_tvRandomTxt        = (TextView)     view.findViewById(R.id.fragment_tmode_training_random_mode_tv);
        m_tvRecipeTxt        = (TextView)     view.findViewById(R.id.fragment_tmode_training_recipe_mode_tv);
        m_tvSingleSubTitle   = (TextView)     view.findViewById(R.id.fragment_tmode_training_single_mode_subtv);
        m_tvRandomSubTitle   = (TextView)     view.findViewById(R.id.fragment_tmode_training_random_mode_subtv);
        m_tvRecipeSubTitle   = (TextView)     view.findViewById(R.id.fragment_tmode_training_recipe_mode_subtv);
        m_imgSingleIcon      = (ImageView)    view.findViewById(R.id.fragment_tmode_finish_icon_single_mode_img);
        m_imgRandomIcon      = (ImageView)    view.findViewById(R.id.fragment_tmode_finish_icon_random_mode_img);
        m_imgRecipeIcon      = (ImageView)    view.findViewById(R.id.fragment_tmode_finish_icon_recipe_mode_img);
        m_imgBackIcon        = (ImageView)    view.findViewById(R.id.fragment_tmode_training_back_icon_img);
        m_btnNext            = (Button)        view.findViewById(R.id.fragment_tmode_training_next_btn);
        m_btnRules           = (Button)        view.findViewById(R.id.fragment_tmode_training_rules_btn);

        /*set listener*/
        m_llvBack.setOnClickListener(this);
        m_llvRecord.setOnClickListener(this);
        m_flvRandomBtn.setOnClickListener(this);
        m_flvSingleBtn.setOnClickListener(this);
        m_flvRecipeBtn.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);
        m_btnRules.setOnClickListener(this);

        /*Setup default mode*/
        setMode(m_currMode);

        return view;
    }

    /**
     * Mode buttons only change the selection; nothing navigates away until Next, back, rules or
     * record is pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_tmode_training_back_llv:
                getParentActivity().switchStateView(TModeActivity.TModeState.TRAINING_MODE_HOME);
                break;
            case R.id.fragment_tmode_training_random_mode_btn_flv:
                setMode(Mode.RANDOM);
                break;
            case R.id.fragment_tmode_training_recipe_mode_btn_flv:
                setMode(Mode.RECIPE);
                break;
            case R.id.fragment_tmode_training_single_mode_btn_flv:
                setMode(Mode.SINGLE);
                break;
            case R.id.fragment_tmode_training_next_btn:
                // Decided from m_currMode, which only setMode changes, so the branch always
                // matches the highlighted button.
                if(m_currMode == Mode.RECIPE){
                    /*if mode = recipe, goto select recipe page*/
                    getParentActivity().switchStateView(TModeActivity.TModeState.SELECT_RECIPE_VIEW);
                } else {
                    /*if mode = single or random, goto training velocity page*/
                    getParentActivity().switchStateView(TModeActivity.TModeState.VELOCITY_MODE);
                }
                break;
            // Switches to the result page first and then sets the activity flag marking that this
            // screen led there.
            case R.id.fragment_tmode_training_rules_btn:
                getParentActivity().switchStateView(TModeActivity.TModeState.TRAINING_RESULT_PAGE);
                getParentActivity().setIsTrainingBaristaGoTo(true);
                break;
            case R.id.fragment_tmode_training_record_llv:
                getParentActivity().switchStateView(TModeActivity.TModeState.RULE_RECORD);
                break;
        }
    }

    /**
     * get the parent activity.
     * @return {@link TModeActivity} instance.
     */
    private TModeActivity getParentActivity(){
        // Same static lookup as in TModeSelectRecipeFragment; each navigation call here relies on
        // that instance existing.
        return TModeActivity.getInstance();
    }


    /**
     * get current mode and setting ui
     */
    private void setMode(Mode nMode){

        // Each case sets the chosen button's blue background and shows its icon, gives the other
        // two the common background with icons hidden as INVISIBLE so they keep their layout
        // space, and colours the chosen title and subtitle white and the rest grey. It then stores
        // the mode locally and in the activity. A Mode value outside these three cases changes
        // nothing, leaving both the UI and m_currMode as they were.
        switch (nMode){
            case SINGLE:
                /*Setup UI*/
                m_flvSingleBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_button_background_blue, null));
                m_imgSingleIcon.setVisibility(View.VISIBLE);
                m_flvRandomBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_common_btn_background, null));
                m_imgRandomIcon.setVisibility(View.INVISIBLE);
                m_flvRecipeBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_common_btn_background, null));
                m_imgRecipeIcon.setVisibility(View.INVISIBLE);

                /*update text color*/
                m_tvSingleTxt.setTextColor(Color.WHITE);
                m_tvRandomTxt.setTextColor(Color.GRAY);
                m_tvRecipeTxt.setTextColor(Color.GRAY);
                m_tvSingleSubTitle.setTextColor(Color.WHITE);
                m_tvRandomSubTitle.setTextColor(Color.GRAY);
                m_tvRecipeSubTitle.setTextColor(Color.GRAY);

                // Stored here as well as in the activity so the Next button can branch without
                // reading the activity's mode back.
                m_currMode = Mode.SINGLE;
                getParentActivity().setTMode(Mode.SINGLE);
                break;
            case RANDOM:
                /*Setup UI*/
                m_flvRandomBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_button_background_blue, null));
                m_imgRandomIcon.setVisibility(View.VISIBLE);
                m_flvSingleBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_common_btn_background, null));
                m_imgSingleIcon.setVisibility(View.INVISIBLE);
                m_flvRecipeBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_common_btn_background, null));
                m_imgRecipeIcon.setVisibility(View.INVISIBLE);

                /*update text color*/
                m_tvRandomTxt.setTextColor(Color.WHITE);
                m_tvSingleTxt.setTextColor(Color.GRAY);
                m_tvRecipeTxt.setTextColor(Color.GRAY);
                m_tvRandomSubTitle.setTextColor(Color.WHITE);
                m_tvSingleSubTitle.setTextColor(Color.GRAY);
                m_tvRecipeSubTitle.setTextColor(Color.GRAY);

                m_currMode = Mode.RANDOM;
                getParentActivity().setTMode(Mode.RANDOM);
                break;
            case RECIPE:
                /*Setup ui*/
                m_flvRecipeBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_button_background_blue, null));
                m_imgRecipeIcon.setVisibility(View.VISIBLE);
                m_flvRandomBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_common_btn_background, null));
                m_imgRandomIcon.setVisibility(View.INVISIBLE);
                m_flvSingleBtn.setBackground(getResources().getDrawable(R.drawable.jimmy_common_btn_background, null));
                m_imgSingleIcon.setVisibility(View.INVISIBLE);

                /*update text color*/
                m_tvRecipeTxt.setTextColor(Color.WHITE);
                m_tvRandomTxt.setTextColor(Color.GRAY);
                m_tvSingleTxt.setTextColor(Color.GRAY);
                m_tvRecipeSubTitle.setTextColor(Color.WHITE);
                m_tvRandomSubTitle.setTextColor(Color.GRAY);
                m_tvSingleSubTitle.setTextColor(Color.GRAY);

                m_currMode = Mode.RECIPE;
                getParentActivity().setTMode(Mode.RECIPE);
                break;
        }
    }

}
