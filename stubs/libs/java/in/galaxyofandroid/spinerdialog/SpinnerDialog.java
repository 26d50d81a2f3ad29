// Stand-in for spinerdialog (SpinnerDialog): a small working replacement written for this project (the real package is not served by the registry).
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

/**
 * A list dialog of strings that reports the picked item and its position.
 */
public class SpinnerDialog
{
    private final Activity          m_activity;
    private final ArrayList<String> m_items;
    private final String            m_title;
    private boolean                 m_showKeyboard;
    private OnSpinerItemClick       m_listener;
    private AlertDialog             m_dialog;

    public SpinnerDialog(Activity activity, ArrayList<String> items, String title)
    {
        m_activity = activity;
        m_items = items;
        m_title = title;
    }

    /**
     * Only stored: the list has no search field, so there is no keyboard to show.
     */
    public void setShowKeyboard(boolean showKeyboard)
    {
        m_showKeyboard = showKeyboard;
    }

    public void bindOnSpinerListener(OnSpinerItemClick listener)
    {
        m_listener = listener;
    }

    public void showSpinerDialog()
    {
        m_dialog = new AlertDialog.Builder(m_activity)
                .setTitle(m_title)
                .setItems(m_items.toArray(new String[0]), (dialog, which) -> m_listener.onClick(m_items.get(which), which))
                .create();
        m_dialog.show();
    }

    public void closeSpinerDialog()
    {
        if (m_dialog != null)
        {
            m_dialog.dismiss();
        }
    }
}
