/*
 * Settings screen fragment: it shows the account name, profile photo and app version, and routes
 * taps to device pairing, profile editing, feedback mail, privacy terms, language choice, the home
 * screen, advanced device settings, logout and an account-deletion mail request. Most taps go
 * through one onClick switch keyed on view ids; the delete-account row has its own lambda. Every
 * call into the host goes through getParentActivity, which returns SettingActivity.getInstance(),
 * for fragment switching, toasts and dialogs. onResume refreshes the photo, the user name and
 * whether the advanced row shows, based on the device connection state. The BLE callbacks
 * inherited from BLEJimmyFragment are left empty.
 */
package com.landario.jimmy.view.setting;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.JimmyManager;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.comp.view.dialog.IOSAlertDialog;
import com.landario.jimmy.comp.view.dialog.SelectLanguageDialog;
import com.landario.jimmy.db.sp.SpAccount;
import com.landario.jimmy.db.sql.JRecordDBA;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.JRecordTModelManager;
import com.landario.jimmy.manager.PhoneManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.view.device.DevicesActivity;
import com.landario.jimmy.view.home.HomeActivity;
import com.landario.jimmy.view.login.LoginActivity;
import com.landario.jimmy.view.mode_e.EModeManager;
import com.landario.jimmy.view.mode_p.PModeManager;
import com.landario.jimmy.view.privacy.PrivacyTermsActivity;
import com.library.android_common.util.ActivityUtil;
import com.library.android_common.util.LogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tw.valsavo.lib.dialog.ValsavoDialogUtil;

public class SettingFragment extends BLEJimmyFragment implements View.OnClickListener {

    //region UI component
    private TextView m_tvTitle;
    private LinearLayout m_llvAppVer;
    private LinearLayout m_llvFeedback;
    private LinearLayout m_llvPrivacyTerms;
    private LinearLayout m_llvHomeTab;
    private LinearLayout m_llvJimmyTab;
    private LinearLayout m_llvAdvancePage;
    private ImageView m_imgPhoto;
    private TextView m_tvUserName;
    private Button m_btnEdit;
    private TextView m_tvAppVerTitle;
    private TextView m_tvAppVer;
    private TextView m_tvFeedbackTitle;
    private TextView m_tvPrivacyTermsTitle;
    private TextView m_tvLogout;
    private View m_boundary;

    private LinearLayout m_llvLanguage;
    private TextView m_tvLanguageTitle;
    private SelectLanguageDialog m_languageDialog;

    /**
     * True from the language dialog's onShow until its onDismiss; while set, onClick drops every
     * tap, so rows behind the dialog cannot fire.
     */
    private boolean skipClickEvent = false;


    //endregion

    //region override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_setting, container, false);

        m_llvAppVer = contentView.findViewById(R.id.fragment_setting_app_version_llv);
        m_llvFeedback = contentView.findViewById(R.id.fragment_setting_feedback_llv);
        m_llvPrivacyTerms = contentView.findViewById(R.id.fragment_setting_privacy_and_terms_llv);
        m_llvLanguage = contentView.findViewById(R.id.fragment_setting_language);
        m_llvHomeTab = contentView.findViewById(R.id.fragment_setting_home_llv);
        m_llvJimmyTab = contentView.findViewById(R.id.fragment_setting_jimmy_llv);

        m_tvTitle = contentView.findViewById(R.id.fragment_setting_title_tv);
        m_tvUserName = contentView.findViewById(R.id.fragment_setting_user_name_tv);
        m_tvAppVerTitle = contentView.findViewById(R.id.fragment_setting_app_version_title_tv);
        m_tvAppVer = contentView.findViewById(R.id.fragment_setting_app_version_tv);
        m_tvFeedbackTitle = contentView.findViewById(R.id.fragment_setting_feedback_title_tv);
        m_tvPrivacyTermsTitle = contentView.findViewById(R.id.fragment_setting_privacy_and_terms_title_tv);
        m_tvLanguageTitle = contentView.findViewById(R.id.fragment_setting_language_title_tv);
        m_tvLogout = contentView.findViewById(R.id.fragment_setting_account_logout_tv);

        m_llvAdvancePage = contentView.findViewById(R.id.fragment_setting_jimmy_goto_jimmy_setting);

        m_imgPhoto = contentView.findViewById(R.id.fragment_setting_portrait_img);
        m_btnEdit = contentView.findViewById(R.id.fragment_setting_account_edit_btn);

        // Divider that belongs to the advanced-settings row; setAdvanceSetting shows or hides both
        // together.
        m_boundary = contentView.findViewById(R.id.fragment_setting_advanced_setting_boundary);

        // The app-version row gets no listener; it only displays the text set below.
        m_btnEdit.setOnClickListener(this);
        m_llvFeedback.setOnClickListener(this);
        m_llvPrivacyTerms.setOnClickListener(this);
        m_llvLanguage.setOnClickListener(this);
        m_llvHomeTab.setOnClickListener(this);
        m_llvJimmyTab.setOnClickListener(this);
        m_llvAdvancePage.setOnClickListener(this);
        m_tvLogout.setOnClickListener(this);

        // Fixed text from getAppVersion, e.g. "4.5.12 cn".
        m_tvAppVer.setText(getAppVersion());




        View deleteAccountView = contentView.findViewById(R.id.tv_delete_account);
        // Asks for confirmation with an OK/Cancel dialog, and only on OK opens a mail app on a
        // mailto URI with a fixed recipient, subject and body.
        deleteAccountView.setOnClickListener((v) -> {

            ValsavoDialogUtil.showOkCancelDialog(getParentActivity(),  getParentActivity().getResources().getString(R.string.delete_account),
                    getParentActivity().getResources().getString(R.string.delete_account_message),
                    true,
                    getParentActivity().getResources().getString(R.string.ok),
                    getParentActivity().getResources().getString(R.string.cancel),
                    (result) -> {
                        if (result) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Subject and body go through Uri.encode so their non-ASCII text and
                            // any reserved characters stay intact inside the mailto query string.
                            intent.setData(Uri.parse("mailto:support@vendor.example" + "?subject=" + Uri.encode("申请删除帐号") + "&body=" + Uri.encode("致示例公司上海客服:")));
                            startActivity(intent);
                        }

                    });

        });

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the photo, the advanced-row visibility and
        // the user name pick up changes made while the fragment was away.
        loadPic();

        setAdvanceSetting();

        m_tvUserName.setText(AccountManager.getAccountModel().getUserName());


    }

    /**
     * Connection events are not handled here; the connection state is read on demand in
     * setAdvanceSetting and in the advanced-row click.
     */
    @Override
    public void onConnectionStateUpdate(int state) {

    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> list) {


    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {

    }

    /**
     * Shows the advanced-settings row and its divider only while the device manager reports a
     * connection: connected gives both VISIBLE, otherwise both are GONE, so no empty gap remains.
     */
    private void setAdvanceSetting() {
        if (JimmyManager.getJimmyManager(getParentActivity(), false).isConnected()) {
            m_llvAdvancePage.setVisibility(View.VISIBLE);
            m_boundary.setVisibility(View.VISIBLE);
        } else {
            m_llvAdvancePage.setVisibility(View.GONE);
            m_boundary.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSwitchFinish() {
        // Empty Implementation
    }

    @Override
    public void onClickBackBtn() {
        // Empty Implementation
    }

    @Override
    public void onClick(View view) {

        // Set while the language dialog is open; see skipClickEvent.
        if (skipClickEvent) {
            return;
        }
        switch (view.getId()) {

            // Pairing row: opens the device list activity.
            case R.id.fragment_setting_jimmy_llv:
                ActivityUtil.of(getParentActivity())
                        .start(DevicesActivity.class)
                        .retrieve();
                break;

            case R.id.fragment_setting_account_edit_btn:
                // Profile editing needs the network; when offline, a toast is shown and the method
                // returns before switching to the PROFILE_EDIT page.
                if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
                    getParentActivity().showToast(getParentActivity().getResources().getString(R.string.network_offline));
                    return;
                }
                getParentActivity().switchFragment(SettingActivity.SettingState.PROFILE_EDIT);
                break;


            case R.id.fragment_setting_account_logout_tv:



                // When offline, the user must confirm through a dialog showing logout_syncing_msg:
                // confirm clears the local record table and logs out, and cancel only closes the
                // dialog. When online, logout runs directly.
                if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
                    getParentActivity().showAlertDialog(getResources().getString(R.string.log_out),
                            getResources().getString(R.string.logout_syncing_msg), new IOSAlertDialog.OnClickEvent() {
                        @Override
                        public void confirm() {
                            JRecordDBA.clearTable();
                            logout();
                            getParentActivity().dismissAlertDialog();
                        }

                        @Override
                        public void cancel() {
                            getParentActivity().dismissAlertDialog();
                        }
                    });
                } else {
                    logout();
                }
                break;

            case R.id.fragment_setting_feedback_llv:
                // Same offline guard as the edit button: a toast, then a return before feedBack
                // builds the mail.
                if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
                    getParentActivity().showToast(getParentActivity().getResources().getString(R.string.network_offline));
                    return;
                }
                feedBack();
                break;

            case R.id.fragment_setting_privacy_and_terms_llv:
                ActivityUtil.of(getParentActivity())
                        .start(PrivacyTermsActivity.class)
                        .retrieve();
                break;

            case R.id.fragment_setting_language:
                // A new dialog is built on each tap, anchored to this fragment's root view.
                m_languageDialog = new SelectLanguageDialog(getParentActivity(), getView());



                // The listener toggles skipClickEvent so that taps reaching onClick while the
                // dialog is up are ignored; finish does nothing.
                m_languageDialog.show(new SelectLanguageDialog.OnChangeLanguageListener() {
                    @Override
                    public void onShow() {
                        skipClickEvent = true;
                    }

                    @Override
                    public void onDismiss() {
                        skipClickEvent = false;
                    }

                    @Override
                    public void finish() {
                    }
                });



                // Outside touches are switched off right after show; skipClickEvent is cleared
                // only through onDismiss.
                m_languageDialog.setOutSideTouchable(false);

                break;

            case R.id.fragment_setting_jimmy_goto_jimmy_setting:
                // Without a connection the device list is started with
                // AFTER_CONNECTION_FINISH_PAGE set to true, and the method returns. This path is
                // reached if the connection drops after onResume last showed the row.
                if (!JimmyManager.getJimmyManager(getParentActivity(), false).isConnected()) {
                    getParentActivity().getActManager()
                            .putBooleanExtra("AFTER_CONNECTION_FINISH_PAGE", true)
                            .start(DevicesActivity.class)
                            .retrieve();
                    return;
                }
                // Connected: the host switches to the Jimmy settings page.
                getParentActivity().switchFragment(SettingActivity.SettingState.SETTING_JIMMY_PAGE);
                break;

            case R.id.fragment_setting_home_llv:
                ActivityUtil.of(getParentActivity())
                        .start(HomeActivity.class)
                        .retrieve();
                break;

            default:
                break;
        }
    }

    //endregion

    //region private methods

    private void logout() {

        // Wipes the stored account preferences, the in-memory account, EModeManager and
        // PModeManager state, the record models and the local record table before leaving, so the
        // next login starts empty.
        SpAccount.clear();
        AccountManager.clear();
        EModeManager.clear();
        JRecordTModelManager.clear();
        PModeManager.clear();
        JRecordDBA.clearTable();

        // Opens LoginActivity with the builder's finish() step added, unlike the other navigations
        // in this class.
        ActivityUtil.of(getParentActivity())
                .start(LoginActivity.class)
                .finish()
                .retrieve();
    }

    /**
     * Returns SettingActivity's static instance rather than the fragment's attached activity, so
     * every call that uses it depends on that instance being set.
     */
    private SettingActivity getParentActivity() {
        return SettingActivity.getInstance();
    }


    /**
     * The version text is fixed in code, not read from the package: "4.5.12" plus " cn" gives
     * "4.5.12 cn".
     */
    private String getAppVersion() {
        String version = "4.5.12";
        return version + " cn";
    }

    private void loadPic() {
        String url = AccountManager.getAccountModel().getFbPhoto();
        LogUtil.d(SettingFragment.class, "photo = " + url);
        // An empty photo URL falls back to the bundled default portrait; otherwise Picasso loads
        // the URL into the image view.
        if (!url.isEmpty()) {
            Picasso.get().load(url).into(m_imgPhoto);
        } else {
            Picasso.get().load(R.mipmap.ic_portrait_default).into(m_imgPhoto);
        }
    }


    private void feedBack() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // ACTION_SEND with a plain/text type and an EXTRA_EMAIL recipient array; the subject is
        // left empty.
        String[] email = {"support@vendor.example"};
        String subject = "";
        String emailBody
                = getString(R.string.support_describe_question) + "\n"
                + getString(R.string.support_provide_information) + "\n"
                + "------------------------------------------\n"
                + PhoneManager.getPhoneInfo(this.isBluetoothAdapaterOn());
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        // Wrapped in a chooser titled with support_feedback_title, so the user picks which app
        // sends the mail.
        startActivity(Intent.createChooser(intent, getParentActivity().getResources().getString(R.string.support_feedback_title)));
    }
    //endregion
}
