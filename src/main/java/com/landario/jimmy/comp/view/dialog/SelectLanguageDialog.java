/*
 * Presents a bottom popup of seven language names and stores the numeric code of the chosen one.
 * Names are paired with code strings; the names feed the TextPicker and the codes are what get
 * saved. The constructor preselects the row whose code matches the stored integer. On confirm, the
 * code is saved as both a string and an int, the host activity reloads its language, the picker
 * closes, and then the listener's finish and onDismiss run in that order, while cancel only closes
 * the picker and calls onDismiss.
 */
package com.landario.jimmy.comp.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.landario.jimmy.R;
import com.landario.jimmy.db.sp.SpCurrentLanguage;
import com.landario.jimmy.view.setting.SettingActivity;
import com.library.android_common.component.common.Pairs;

public class SelectLanguageDialog
{
    private TextPicker m_picker;
    private Context mCtx;

    private Pairs<String,String> m_options;
    private OnChangeLanguageListener m_listener;

    public SelectLanguageDialog(Activity activity, View parentView)
    {
        mCtx = activity;
        // The stored int is turned into a string so it can be matched against the code strings
        // below.
        String lang = String.valueOf(SpCurrentLanguage.getInt());
        // Codes do not follow list order; for example the Italian entry sits at index 4 but
        // carries code "8".
        m_options = Pairs.of(activity.getResources().getString(R.string.language_en_us),"1")
                         .add(activity.getResources().getString(R.string.language_zh_tw),"2")
                         .add(activity.getResources().getString(R.string.language_zh_cn),"3")
                         .add(activity.getResources().getString(R.string.language_ja_jp),"4")
                         .add(activity.getResources().getString(R.string.language_it_it),"8")
                         .add(activity.getResources().getString(R.string.language_es_es),"7")
                         .add(activity.getResources().getString(R.string.language_ko_kr),"5");
        m_picker = new TextPicker(activity, parentView, m_options.toKLst());
        // The index of the stored code among the values becomes the picker's initial row.
        m_picker.setDefaultValue(m_options.toVLst().optIndexOfOrFirst(lang));
    }
    public void show(final OnChangeLanguageListener listener)
    {
        m_listener = listener;
        // onShow runs before the popup appears.
        listener.onShow();
        m_picker.show(new TextPicker.OnTextSelectListener()
        {

            @Override
            public void onConfirm(String text, int Idx)
            {
                // Idx indexes the values in the same order as the names given to the picker, so
                // choosing index 4 stores "8".
                SpCurrentLanguage.put(m_options.toVList().get(Idx));
                SpCurrentLanguage.putInt(Integer.valueOf(m_options.toVList().get(Idx)));
                ((SettingActivity) mCtx).reLoadLanguage();
                m_picker.dismiss();
                m_listener.finish();
                m_listener.onDismiss();
            }

            @Override
            public void onCancel()
            {
                m_picker.dismiss();
                m_listener.onDismiss();
            }
        });
    }

    public void dismiss()
    {
        if(m_picker != null && m_picker.isShowing())
            m_picker.dismiss();
    }

    public void setOutSideTouchable(boolean enable) {
        if(m_picker != null) {
            m_picker.setOutsideTouchable(enable);
        }
    }

    public interface OnChangeLanguageListener
    {
        void onShow();
        void onDismiss();
        void finish();
    }
}
