/*
 * Edits the signed-in user's display name and profile photo and saves them to the server. The view
 * is filled from AccountManager's account model: the user name and the getFbPhoto value, with a
 * default portrait as fallback. Picking a photo goes through the parent activity's crop flow,
 * which only records the chosen file path and shows a preview. Save registers a 500 ms timer
 * listener whose finish runs two independent requests and then returns to the main settings page:
 * a name update, sent only when the trimmed name differs, and a multipart photo upload, sent only
 * when a path was picked. Each successful response is decoded into a new account model that keeps
 * the current token, email and recent token, is stored through SpAccount and is synced into
 * AccountManager.
 */
package com.landario.jimmy.view.setting;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy._test._ActionCallBack;
import com.landario.jimmy.db.sp.SpAccount;
import com.landario.jimmy.enums.HttpDef;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.manager.net.NetworkManager;
import com.landario.jimmy.model.ModelAccount;
import com.landario.jimmy.view.base.BaseFragment;
import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.common.Pair;
import com.library.android_common.component.date.hms.Millis;
import com.library.android_common.component.date.hms.S;
import com.library.android_common.util.LogUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import tw.valsavo.lib.log.OrangeLogger;

public class ProfileEditFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout m_llvCancel, m_llvSave, m_llvPhoto;
    private TextView m_tvSave, m_tvTitle, m_tvChangePhoto;
    private ImageView m_imgPhoto;
    private EditText m_etName;
    private Button m_btnChangePassword;

    /**
     * Path of the cropped image picked for upload; an empty value means no new photo, and
     * uploadPhoto then returns early.
     */
    private String m_sPicPath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        m_llvCancel = v.findViewById(R.id.fragment_profile_edit_cancel_llv);
        m_llvSave = v.findViewById(R.id.fragment_profile_edit_save_llv);
        m_llvPhoto = v.findViewById(R.id.fragment_profile_edit_portrait_llv);
        m_tvSave = v.findViewById(R.id.fragment_profile_edit_save_tv);
        m_tvTitle = v.findViewById(R.id.fragment_profile_edit_title_tv);
        m_tvChangePhoto = v.findViewById(R.id.fragment_profile_edit_change_portrait_tv);
        m_imgPhoto = v.findViewById(R.id.fragment_profile_edit_portrait_img);
        m_etName = v.findViewById(R.id.fragment_profile_edit_user_name_et);
        m_btnChangePassword = v.findViewById(R.id.fragment_profile_edit_cgange_password_btn);
        m_llvCancel.setOnClickListener(this);
        m_llvSave.setOnClickListener(this);
        m_llvPhoto.setOnClickListener(this);
        m_btnChangePassword.setOnClickListener(this);
        // The name field is filled from the account once when the view is created, so an unsaved
        // edit is kept when the page resumes.
        m_etName.setText(AccountManager.getAccountModel().getUserName());
        loadPic();
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_profile_edit_cancel_llv:
                getParentActivity().switchFragment(SettingActivity.SettingState.SETTING_MAIN_PAGE);
                break;

            case R.id.fragment_profile_edit_save_llv:

                // The progress dialog is shown at once; the actual saving happens in the timer's
                // onFinish.
                getParentActivity().showProgressDialog();
                Millis.MSEC_500.setOnCountingListener(new TimeCounter.OnCountingListener() {
                    @Override
                    public void onTick(long leftTime){
                    }

                    @Override
                    public void onFinish(){
                        // The name update is started before the photo upload, and the page switch
                        // is issued right after both requests start, not inside their response
                        // callbacks.
                        updateAccount();
                        uploadPhoto();
                        getParentActivity().switchFragment(SettingActivity.SettingState.SETTING_MAIN_PAGE);
                    }
                });

                // This runs straight after the listener is registered, not inside onFinish, and
                // passes the five-second value.
                getParentActivity().dismissProgressDialog(S.Ptv.SEC_5);
                break;
            case R.id.fragment_profile_edit_portrait_llv:
                // If the activity reports no write permission, nothing is picked.
                if (!getParentActivity()._checkWritePermission())
                    return;

                getParentActivity().pickImage(new _ActionCallBack() {
                    @Override
                    public void action(String s) {
                        LogUtil.d(ProfileEditFragment.class, " Upload Profile Pic Path : " + s);
                        // Only the path is kept here; nothing is uploaded until Save.
                        m_sPicPath = s;
                        // fit() scales the picture to the image view and centerInside keeps the
                        // whole picture visible.
                        Picasso.get().load(new File(s)).fit().centerInside().into(m_imgPhoto);
                    }
                });

                break;
            case R.id.fragment_profile_edit_cgange_password_btn:
                getParentActivity().switchFragment(SettingActivity.SettingState.CHANGE_PASSWORD);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public SettingActivity getParentActivity() {
        return SettingActivity.getInstance();
    }


    private void uploadPhoto() {
        // Returns early when the check on !isPhotoSelected() holds, so no request is built without
        // a picked file.
        if (LogUtil.Check.d(!isPhotoSelected(), ProfileEditFragment.class, " Photo is Empty."))
            return;

        // When offline, no request is made: dismissProgressDialog gets the one-second value and a
        // network-off toast is shown.
        if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
            getParentActivity().showToastNetWorkOff();
            return;
        }

        // The value is kept final so the anonymous callback can use its tag in logs.
        final HttpDef def = HttpDef.UPLOAD_USER_PHOTO;

        // Builds a multipart form with the current token under "token" and the picked file under
        // "photo".
        def
                .init()
                .form()
                .addFormData("token", AccountManager.getAccountModel().getToken())
                .addFormFile("photo", new File(m_sPicPath))
                .request(new HttpDef.HttpDefResponse() {
                    @Override
                    public void response(String response, JSONObject jsObj) {
                        // A null or empty response returns without touching the dialog or the
                        // stored account.
                        if (response == null || response.isEmpty()) {
                            LogUtil.e(ProfileEditFragment.class, def.getTag() + " response is Null or Empty.");
                            return;
                        }
                        LogUtil.d(ProfileEditFragment.class, def.getTag() + "response = " + response);
                        getParentActivity().dismissProgressDialog();
                        try {
                            // getBoolean throws JSONException when "success" is missing or not
                            // boolean-like, which lands in the catch below.
                            boolean isSucessfully = jsObj.getBoolean("success");
                            if (isSucessfully) {
                                // The decoded model is given the token, email and recent token of
                                // the current account, so these values survive in what is stored
                                // and synced.
                                ModelAccount account = ModelAccount.decodeUploadPhotoJSON(jsObj);
                                account.setToken(AccountManager.getAccountModel().getToken());
                                account.setEmail(AccountManager.getAccountModel().getEmail());
                                account.setRecentToken(AccountManager.getAccountModel().getRecentToken());
                                SpAccount.put(account);

                                AccountManager.syncAccountModel(account);
                                getParentActivity().dismissProgressDialog();
                            }
                            else {
                                LogUtil.e(ProfileEditFragment.class, def.getTag() + " Api Success = false, response =  " + response);
                                getParentActivity().dismissAlertDialog();
                            }

                        }
                        catch (JSONException e) {
                            getParentActivity().dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }
                });

        // Requested right after the upload starts, with the five-second value, regardless of when
        // the response arrives.
        getParentActivity().dismissProgressDialog(S.Ptv.SEC_5);
    }

    private void updateAccount() {
        // Only a name that differs after trimming is sent. Example: stored "Ann" and field text "
        // Ann " compare equal, so no request is made.
        if (!isNameChanged())
            return;

        if (NetworkManager.isOffLineLog_e(getSimpleClassName())) {
            getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
            getParentActivity().showToastNetWorkOff();
            return;
        }

        // The trimmed name goes into the "update" array as the userName pair, and the token goes
        // into the raw object body.
        Pair userNamePair = Pair.of("userName", m_etName.getText().toString().trim());

        getParentActivity().showProgressDialog();
        OrangeLogger.debugApi("UPDATE_ACCOUNT");

        HttpDef
                .UPDATE_ACCOUNT
                .raw()
                .addRawObject("token", AccountManager.getAccountModel().getToken())
                .addRawArray("update", userNamePair)
                .request(new HttpDef.HttpDefResponse() {
            @Override
            public void response(String response, JSONObject jsObj) {
                if (response == null || response.isEmpty()) {
                    LogUtil.d(ProfileEditFragment.class, HttpDef.UPDATE_ACCOUNT.getTag() + " response is Null or Empty.");
                    return;
                }
                OrangeLogger.debugApi(HttpDef.UPDATE_ACCOUNT.getTag() + " response  =  " + response);
                LogUtil.d(ProfileEditFragment.class, HttpDef.UPDATE_ACCOUNT.getTag() + " response  =  " + response);

                // Dismissal is requested before parsing, so it happens for both success and
                // failure bodies; a false "success" leaves the stored account unchanged.
                getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                try {
                    boolean isSucessfully = jsObj.getBoolean("success");
                    if (isSucessfully) {
                        // Same carry-over of token, email and recent token as in uploadPhoto, but
                        // using the account-update decoder.
                        ModelAccount account = ModelAccount.decodeUploadAccountJSON(jsObj);
                        account.setToken(AccountManager.getAccountModel().getToken());
                        account.setEmail(AccountManager.getAccountModel().getEmail());
                        account.setRecentToken(AccountManager.getAccountModel().getRecentToken());
                        SpAccount.put(account);

                        AccountManager.syncAccountModel(account);

                        getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                    }

                }
                catch (JSONException e) {
                    getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
                    e.printStackTrace();
                }
            }
        });
        // Requested as soon as the request is started, independent of the response.
        getParentActivity().dismissProgressDialog(S.Ptv.SEC_1);
    }

    private void loadPic() {
        // An empty value loads the default portrait; a non-empty one that fails to load falls back
        // to the same image through error().
        String photo = AccountManager.getAccountModel().getFbPhoto();
        LogUtil.d(ProfileEditFragment.class, "photo = " + photo);
        if (!AccountManager.getAccountModel().getFbPhoto().isEmpty())
            Picasso
                    .get()
                    .load(AccountManager.getAccountModel().getFbPhoto())
                    .error(R.mipmap.ic_portrait_default)
                    .into(m_imgPhoto);
        else
            Picasso
                    .get()
                    .load(R.mipmap.ic_portrait_default)
                    .into(m_imgPhoto);
    }

    private boolean isPhotoSelected() {
        // True once the pickImage callback has stored a path.
        return !m_sPicPath.isEmpty();
    }

    private boolean isNameChanged() {
        return !AccountManager.getAccountModel().getUserName().trim()
                              .equals(m_etName.getText().toString().trim());
    }
}
