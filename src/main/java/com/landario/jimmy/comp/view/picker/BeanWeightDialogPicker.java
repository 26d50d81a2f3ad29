/*
 * Shows a non-cancelable dialog with three number pickers for a weight with one decimal place: two
 * integer digits and one tenths digit. show(double) splits a value into three digits to preselect
 * them. OK joins the picker values into a number, passes it to the listener and closes the dialog;
 * cancel only closes it.
 */
package com.landario.jimmy.comp.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.landario.jimmy.R;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.IntLst;
import com.library.android_common.component.common.lst.StrLst;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.LogUtil;
import com.shawnlin.numberpicker.NumberPicker;

public class BeanWeightDialogPicker
{
	private Dialog m_dialog;

	private Button m_ok, m_cancel;

	private NumberPicker m_picker1, m_picker2, m_picker3;

	private OnBeanWeightPickListener m_onBeanWeightPickListener = null;

	public BeanWeightDialogPicker(Context ctx)
	{
		init(ctx);
	}

	private void init(Context ctx)
	{
		m_dialog = new Dialog(ctx);
		m_dialog.setContentView(R.layout.dialog_bean_weight_picker);
		m_dialog.setCancelable(false);

		m_ok = m_dialog.findViewById(R.id.dialog_bean_weight_ok);
		m_cancel = m_dialog.findViewById(R.id.dialog_bean_weight_cancel);
		m_picker1 = m_dialog.findViewById(R.id.dialog_bean_weight_picker1);
		m_picker2 = m_dialog.findViewById(R.id.dialog_bean_weight_picker2);
		m_picker3 = m_dialog.findViewById(R.id.dialog_bean_weight_picker3);

		m_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The picker values are joined as text and parsed. Example: pickers 1, 2, 5 give
				// "12.5" and 12.5; pickers 0, 5, 3 give "05.3" and 5.3.
				double weight = Opt.of(m_picker1.getValue()
											+""+m_picker2.getValue()
											+"."+m_picker3.getValue()).parseToDouble().get();
				if (m_onBeanWeightPickListener != null)
				{
					m_onBeanWeightPickListener.onPick(weight);
				}

				dismiss();
			}
		});

		m_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});
	}

	public void show(double showDefaultVal)
	{
		// The value is rounded to one decimal and its text split into single characters, e.g. 12.5
		// becomes 1, 2, ., 5.
		StrLst beforeSetLst = StrLst.of(Double.toString(DoubleUtil.of(showDefaultVal).reSizeDecimal(1).doubleValue()).split(""));

		StrLst afterSetLst = StrLst.of(beforeSetLst.backReSize(4).remove("."));
		// When only two digits remain, as for a value below 10, a leading 0 fills the first
		// picker.
		if(afterSetLst.size() < 3)
		{
			afterSetLst.add(0,"0");
		}

		IntLst afterSetLst2= IntLst.of(afterSetLst);
		// optGetOr falls back to 0 for any position the list lacks.
		m_picker1.setValue(afterSetLst2.optGetOr(0,0));
		m_picker2.setValue(afterSetLst2.optGetOr(1,0));
		m_picker3.setValue(afterSetLst2.optGetOr(2,0));

		show();
	}

	public void show()
	{
		if(m_dialog != null)
		{
			m_dialog.show();
		}
		else LogUtil.e(BeanWeightDialogPicker.class, "show(), BeanWeightDialogPicker is on null reference !!");
	}

	public void dismiss()
	{
		if (m_dialog != null && m_dialog.isShowing())
		{
			m_dialog.dismiss();
		}
	}

	public void setOnBeanWeightPickListener(OnBeanWeightPickListener onBeanWeightPickListener)
	{
		m_onBeanWeightPickListener = onBeanWeightPickListener;
	}

	public interface OnBeanWeightPickListener
	{
		void onPick(double weight);
	}
}
