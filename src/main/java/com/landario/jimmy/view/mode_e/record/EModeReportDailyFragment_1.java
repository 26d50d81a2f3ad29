/*
 * Shows the brew records of one day as a list and lets the user open, delete or change the day.
 * The parent activity comes from the static EModeActivity instance and supplies the records, the
 * current date and all navigation. onResume and updateRecordByDate both fill m_records for a date,
 * sort it and bind a new adapter, so list positions always index into m_records. A tap hands the
 * record at that position to the activity; a long press deletes it on the server first and then
 * locally, removing the same position from m_records.
 */
package com.landario.jimmy.view.mode_e.record;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.db.sql.JRecordDBA;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.ModelDateRecord;
import com.landario.jimmy.model.ModelEModeRecord;
import com.landario.jimmy.model.record.ListJRecord;
import com.landario.jimmy.model.record.ModelJRecord;
import com.landario.jimmy.view.device.DevicesActivity;
import com.landario.jimmy.view.mode_e.EModeActivity;
import com.landario.jimmy.view.mode_e.comp.EModeReportDailyAdapter;
import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.component.date.ymd.YMD;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;

import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

/**
 * Of the BLEJimmyFragment callbacks, this class fills in only onClickBackBtn and the Bluetooth
 * callbacks, and leaves all of them empty; clicks and list items go through the listener
 * interfaces.
 */
public class EModeReportDailyFragment_1 extends BLEJimmyFragment implements View.OnClickListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private final static String TAG = "EModeReportDailyFragment_1" ;

    private LinearLayout m_llvBack ;
    private LinearLayout m_llvStatus ;
    private LinearLayout m_llvDate ;

    private TextView m_tvTitle ;
    private TextView m_tvTitleSmall ;
    private TextView m_tvChangeState ;

    private TextView m_tvStatus ;
    private TextView m_tvSubTitle ;
    private TextView m_tvDate ;

    private ImageView m_imgDateSelect ;
    private ImageView m_imgStatus ;

    private ListView m_lvReportDaily ;

    private EModeReportDailyAdapter m_reportDailyAdapter ;
    private IOSAlertDialog m_dialog;
    /**
     * Backs the list and is replaced together with the adapter on each reload; starts empty so the
     * click handlers have a list to read before onResume runs.
     */
    private ListJRecord m_records = new ListJRecord() ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_emode_report_daily, container, false);

        m_llvBack = (LinearLayout) view.findViewById(R.id.fragment_emode_report_daily_back_llv) ;
        m_llvStatus = (LinearLayout) view.findViewById(R.id.fragment_emode_report_daily_data_status_llv) ;
        m_llvDate = (LinearLayout) view.findViewById(R.id.fragment_emode_report_daily_date_llv);

        m_tvTitle = (TextView) view.findViewById(R.id.fragment_emode_report_daily_title_tv) ;
        m_tvTitleSmall = (TextView) view.findViewById(R.id.fragment_emode_report_daily_title_small_tv) ;
        m_tvChangeState = (TextView) view.findViewById(R.id.fragment_emode_report_daily_change_state_tv) ;
        m_tvStatus = (TextView) view.findViewById(R.id.fragment_emode_report_daily_data_status_tv) ;
        m_tvSubTitle = (TextView) view.findViewById(R.id.fragment_emode_report_daily_sub_title_tv) ;
        m_tvDate = (TextView) view.findViewById(R.id.fragment_emode_report_daily_date_tv) ;

        m_imgDateSelect = (ImageView) view.findViewById(R.id.fragment_emode_report_daily_date_select_img) ;
        m_imgStatus = (ImageView) view.findViewById(R.id.fragment_emode_report_daily_data_status_img) ;

        m_lvReportDaily = (ListView) view.findViewById(R.id.fragment_emode_report_daily_report_lv) ;

        m_llvBack.setOnClickListener(this);
        m_llvDate.setOnClickListener(this);
        m_imgStatus.setOnClickListener(this);
        // The change-state container is never kept as a field; only its click listener is needed.
        view.findViewById(R.id.fragment_emode_report_daily_change_state_llv).setOnClickListener(this);

        m_lvReportDaily.setOnItemClickListener(this);
        m_lvReportDaily.setOnItemLongClickListener(this);

        return view ;
    }


    /**
     * Left empty; leaving this screen goes through the back container handled in onClick.
     */
    @Override
    public void onClickBackBtn()
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloaded on every resume so the list reflects any changes made on other screens since it
        // was last shown.
        m_records = getParentActivity().getEModeManager().getByYMD(getParentActivity().getCurrYMD());
        // Sorting must happen before the adapter is built, because tap, long-press and delete all
        // use adapter positions as indexes into m_records.
        m_records.sortByStd();
        m_reportDailyAdapter = new EModeReportDailyAdapter(getParentActivity(), m_records);
        m_lvReportDaily.setAdapter(m_reportDailyAdapter);
        // Needs to run on resume because the extraction flag it reads can change while this
        // fragment is off screen.
        showRecordMark();
        // An empty day leaves the date label unchanged; otherwise the label shows the first
        // record's creation date after sorting.
        if(m_records != null && m_records.size() != 0)
        {
            m_tvDate.setText( m_records.first().getCreated_time().ymd().toSlashString() );
        }
    }

    /**
     * Bluetooth callbacks are not used by this screen.
     */
    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo)
    {

    }

    @Override
    public void onConnectionStateUpdate(int state)
    {

    }

    @Override
    public void onSwitchFinish()
    {

    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> devices)
    {

    }

    @Override
    public void onBLEInit()
    {

    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.fragment_emode_report_daily_back_llv:
                // Back returns to extraction when the activity's extraction flag is set, otherwise
                // to the brew record list; the same flag decides whether the status row shows.
                boolean isExtractionGoTo = getParentActivity().getIsExtractionGoTo() ;
                getParentActivity().switchStateView(isExtractionGoTo ? EModeActivity.EModeState.EXTRACTION_STATE
                                                                     : EModeActivity.EModeState.BREW_RECORDS_STATE);
                break ;

            case R.id.fragment_emode_report_daily_change_state_llv:
                // Changing state needs a device; when disconnected it opens the device list with
                // AFTER_CONNECTION_FINISH_PAGE set to true and returns without switching state.
                if(!isConnected())
                {
                    getParentActivity().getActManager()
                            .putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true)
                            .start(DevicesActivity.class)
                            .retrieve();
                    return;
                }
                getParentActivity().switchStateView(EModeActivity.EModeState.STATE_SELECT_STATE);
                break;

            case R.id.fragment_emode_report_daily_date_llv:
                 // Lists every date that has records, rebuilt from all records each time the
                 // picker opens; the dialog title is empty and the keyboard is kept hidden.
                 final SpinnerDialog spinnerDialog = new SpinnerDialog(getParentActivity(), getDisplayDates().toList(), "") ;
                 spinnerDialog.setShowKeyboard(false);
                 spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick()
                 {
                     @Override
                     public void onClick(String item, int pos)
                     {
                         // The picked text is both shown and parsed back by YMD.ofSlash, so it
                         // must keep the slash format that getDisplayDates produces.
                         m_tvDate.setText(item);
                         updateRecordByDate(item);
                         spinnerDialog.closeSpinerDialog();
                     }
                 });
                 spinnerDialog.showSpinerDialog();
                 break ;

            case R.id.fragment_emode_report_daily_data_status_img:
                // Asks for confirmation before leaving for the brew record list; the dialog is
                // kept in a field so the anonymous callbacks can dismiss it.
                m_dialog = new IOSAlertDialog(
                        getParentActivity(),
                        getParentActivity().getResources().getString(R.string.confirm_action),
                        getParentActivity().getResources().getString(R.string.confirm_leave_espresso),
                        getParentActivity().getResources().getString(R.string.confirm_leave),
                        getParentActivity().getResources().getString(R.string.confirm_stay));

                m_dialog.show(new IOSAlertDialog.OnClickEvent()
                {
                    @Override
                    public void confirm()
                    {
                        getParentActivity().switchStateView(EModeActivity.EModeState.BREW_RECORDS_STATE);
                        m_dialog.dismiss() ;
                    }

                    @Override
                    public void cancel()
                    {
                        m_dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Requires onResume to have run first, since the adapter is only created there and in
     * updateRecordByDate.
     */
    public void notifyDataSetChanged()
    {
        m_reportDailyAdapter.notifyDataSetChanged();
    }

    private void deleteRecordById( long id , final int pos )
    {
        // Checked before the progress dialog is shown, so being offline only produces a toast and
        // no spinner.
        if(NetworkManager.isOffLine())
        {
            getParentActivity().showToast(  getParentActivity().getResources().getString(R.string.network_offline));
            return ;
        }
        getParentActivity().showProgressDialog();
        // Sends the account token and the record id as a string, and delivers the response on the
        // main thread so the callback can touch views.
        HttpDef.DELETE_J_RECORD.init().post().addParam("token", AccountManager.getAccountModel().getToken())
                .addParam("id", id + "")
                .requestInBackground()
                .responseOnMainThread(getParentActivity())
                .timeout()
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String response, JSONObject jsObj) {
                        // The do-while(false) lets each failure break out to the single progress
                        // dismissal at the end instead of returning early.
                        do {
                            if (response == null || jsObj == null || response.isEmpty()) {
                                OrangeLogger.debugApi(TAG," response is null or empty !");
                                getParentActivity().showToast("Fail");
                                break;
                            }
                            boolean success = Opt.ofJson(jsObj, "success").parseToBoolean().get();
                            String str = Opt.ofJson(jsObj, "detail").getOrStrEmpty();

                            // A record that the server already deleted is removed locally as well
                            if (!success) {
                                // Any other failure detail shows "Time Out" and keeps the local
                                // record.
                                if (!str.equals("Record was deleted")) {
                                    getParentActivity().showToast("Time Out");
                                    break;
                                }
                            }
                            // The record is looked up by position again when the response arrives;
                            // if that position no longer exists, nothing is deleted locally.
                            final ModelJRecord targetRecord = m_records.optGet(pos).getNullable();
                            if (targetRecord != null) {
                                getParentActivity().getEModeManager().deleteJRecord(targetRecord, new JRecordDBA.OnDeleteRecordCallback() {
                                    @Override
                                    public void onFinish() {
                                        // Removed by position only after the local deletion
                                        // finishes, then the list, the activity's brew record
                                        // adapter and the toast follow.
                                        m_records.remove(pos);
                                        notifyDataSetChanged();
                                        getParentActivity().showToast(getParentActivity().getResources().getString(R.string.success));
                                        getParentActivity().dismissProgressDialog();
                                        getParentActivity().updateStep1BrewRecordAdapter();
                                        // Deleting the last record of the day leaves nothing to
                                        // show, so the screen returns to the brew record list.
                                        if(m_records.isEmpty()){ getParentActivity().switchStateView(EModeActivity.EModeState.BREW_RECORDS_STATE); }
                                    }

                                    @Override
                                    public void onError() {
                                        getParentActivity().dismissProgressDialog();
                                        getParentActivity().showToast("Fail");
                                    }
                                });
                            }
                        } while (false);
                        // Runs on every path, including success, so the spinner can close before
                        // the local deletion callback has finished.
                        getParentActivity().dismissProgressDialog();
                    }
                });
        // Called right after the request is started, as a fallback that dismisses the progress
        // dialog after 15 seconds if no response arrives.
        getParentActivity().dismissProgressDialog(S.Ptv.SEC_15);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position indexes m_records directly, which holds only because the adapter was built over
        // the same sorted list.
        getParentActivity().setCurrentModelJRecord(m_records.get(position));
        getParentActivity().switchStateView(EModeActivity.EModeState.DAILY_CONTENT_STATE);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
    {
        final IOSAlertDialog dialog = new IOSAlertDialog();
        dialog.setContent(getParentActivity(), getParentActivity().getResources().getString(R.string.confirm_delete_recipe), "");
        dialog.show(new IOSAlertDialog.OnClickEvent() {
            @Override
            public void confirm() {
                // Falls back to a new ModelJRecord when the position is out of range, and its id
                // is still sent to deleteRecordById.
                ModelJRecord target = m_records.getOr(position, new ModelJRecord());
                deleteRecordById( target.getId()  , position);
                dialog.dismiss();
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        // Returning true consumes the long press, so Android does not also deliver it as an item
        // click.
        return true ;
    }

    private EModeActivity getParentActivity()
    {
        // The parent comes from the activity's static instance, not from the fragment's attached
        // activity.
        return EModeActivity.getInstance();
    }

    private void showRecordMark()
    {
        // The status row, which includes the leave button, is shown only while the activity's
        // extraction flag is set.
        m_llvStatus.setVisibility( getParentActivity().getIsExtractionGoTo() ? View.VISIBLE : View.GONE );
    }

    private  Lst<String> getDisplayDates()
    {
        Lst<String> displays = Lst.of();
        // Built from every stored record, not only the current day, so the picker can offer any
        // date that has records.
        Lst<ModelEModeRecord> target = ModelEModeRecord.toModelEModeRecords(Lst.of(getParentActivity().getEModeManager().getJRecords()));
        Lst<ModelDateRecord> modelDateRecords = ModelEModeRecord.toDateRecords(target.toList());

        for(ModelDateRecord r : modelDateRecords.toList())
        {
            // Adds one entry for each date record returned by toDateRecords.
            displays.add(r.getYmd().toSlashString());
        }
        return displays ;
    }

    private void updateRecordByDate(String ymd)
    {
        // Only this fragment's list changes; the activity's current date is not updated, so the
        // next onResume loads the activity's date again. The date label was already set by the
        // picker.
        m_records = getParentActivity().getEModeManager().getByYMD(YMD.ofSlash(ymd));
        m_records.sortByStd();
        m_reportDailyAdapter = new EModeReportDailyAdapter(getParentActivity(), m_records);
        m_lvReportDaily.setAdapter(m_reportDailyAdapter);
    }
}
