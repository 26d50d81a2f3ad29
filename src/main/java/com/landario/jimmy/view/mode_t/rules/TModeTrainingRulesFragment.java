/*
 * Shows the training rules page and sends the user onward when they press back or OK. Both
 * controls lead to the same place: TRAINING_MODE when the activity's getIsTrainingBaristaGoTo flag
 * is set, VELOCITY_MODE otherwise.
 */
package com.landario.jimmy.view.mode_t.rules;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.view.base.BaseFragment;
import com.landario.jimmy.view.mode_t.TModeActivity;

public class TModeTrainingRulesFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout m_llvBack;

    private TextView m_tvTitle;
    private TextView m_tvSubTitle;
    private TextView m_tvRulesTxt;

    private Button m_btnOk;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tmode_training_rules, container, false);
        m_llvBack = rootView.findViewById(R.id.fragment_tmode_training_rules_back_llv);
        m_tvTitle = rootView.findViewById(R.id.fragment_tmode_training_rules_title_tv);
        m_tvSubTitle = rootView.findViewById(R.id.fragment_tmode_training_rules_sub_title_tv);
        m_tvRulesTxt = rootView.findViewById(R.id.fragment_tmode_training_rules_txt_tv);
        m_btnOk = rootView.findViewById(R.id.fragment_tmode_training_rules_ok_btn);

        // Both listeners point to this fragment, which tells the two controls apart by view id in
        // onClick.
        m_llvBack.setOnClickListener(this);
        m_btnOk.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Back falls through to the OK case, so both leave the page the same way. The
            // destination depends only on the activity flag read at click time.
            case R.id.fragment_tmode_training_rules_back_llv:
            case R.id.fragment_tmode_training_rules_ok_btn: {
                getParentActivity().switchStateView((getParentActivity().getIsTrainingBaristaGoTo()) ? TModeActivity.TModeState.TRAINING_MODE
                                                                                                     : TModeActivity.TModeState.VELOCITY_MODE);
                break;
            }

        }
    }

    /**
     * Returns TModeActivity's static instance, not this fragment's host activity.
     */
    private TModeActivity getParentActivity() {
        return TModeActivity.getInstance();
    }

}
