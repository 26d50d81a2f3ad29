/*
 * Shows one of three pre-inflated child views (pour, pause, done) inside a linear layout. Every
 * constructor runs init, which inflates all three views once and caches their text views.
 * setPourInfo and setPauseInfo write into those cached views whether or not they are attached.
 * setMode clears the layout and attaches the chosen view, so text set earlier is still there when
 * that view is shown later.
 */
package com.landario.jimmy.comp.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.landario.jimmy.R;

public class PModePourLinearLayout extends LinearLayout
{
	private PModePourLinearLayout m_instance;

	private View m_pourView, m_pauseView, m_doneView;

	private TextView m_pourIndex, m_pourFlowRate, m_pourGram;

	private TextView m_pauseSec;

	private Context m_ctx;

	public PModePourLinearLayout(Context context)
	{
		super(context);
		init(context);
	}

	public PModePourLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

    public PModePourLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
    }

	public PModePourLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context ctx)
	{
		m_instance = this;

		m_ctx = ctx;

		// The layout fills its parent in both directions by default; callers can replace this with
		// setLayoutParams(width, height).
		setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));

		// Inflating with a null root keeps each view unattached until setMode adds it.
		m_pourView = LayoutInflater.from(m_ctx).inflate(R.layout.comp_pmode_flow_rate_dialog_pour, null);
		m_pauseView = LayoutInflater.from(m_ctx).inflate(R.layout.comp_pmode_flow_rate_dialog_pause, null);
		m_doneView = LayoutInflater.from(m_ctx).inflate(R.layout.comp_pmode_flow_rate_dialog_done, null);

		m_pourIndex = m_pourView.findViewById(R.id.comp_pmode_flow_rate_dialog_pour_index);
		m_pourFlowRate = m_pourView.findViewById(R.id.comp_pmode_flow_rate_dialog_pour_rate);
		m_pourGram = m_pourView.findViewById(R.id.comp_pmode_flow_rate_dialog_pour_gram);
		m_pauseSec = m_pauseView.findViewById(R.id.comp_pmode_flow_rate_dialog_pause_sec);
	}

	public void setLayoutParams(int width, int height)
	{
		m_instance.setLayoutParams(new LinearLayoutCompat.LayoutParams(width, height));
	}

	public void setPourInfo(int pourIndex, double pourFlowRate, int pourGram)
	{
		// Example: pourIndex 2 gives the "pour" string resource followed by " 2".
		m_pourIndex.setText(m_ctx.getResources().getString(R.string.pour) + " " + pourIndex);
		// Plain double concatenation uses Java's default formatting, so 2.5 shows "2.5g/s" and 3
		// shows "3.0g/s".
		m_pourFlowRate.setText(pourFlowRate + "g/s");
		m_pourGram.setText(pourGram + "g");
	}

	public void setPauseInfo(double sec)
	{
		m_pauseSec.setText(sec + "s");
	}

	public void setMode(Mode mode)
	{
		// Clearing first keeps exactly one mode view as a child; adding a view that already has a
		// parent would throw.
		m_instance.removeAllViews();
		switch (mode)
		{
			case POUR:
			{
				m_instance.addView(m_pourView);
				break;
			}
			case PAUSE:
			{
				m_instance.addView(m_pauseView);
				break;
			}
			case DONE:
			{
				m_instance.addView(m_doneView);
				break;
			}
		}
	}

	public enum Mode {
		POUR, PAUSE, DONE
	}
}
