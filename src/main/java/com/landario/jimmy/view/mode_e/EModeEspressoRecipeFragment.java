/*
 * Hosts a non-swipeable view pager of espresso pages that grows as pages are pushed and is trimmed
 * back to the current page once a scroll settles. Commands arrive as local broadcasts registered
 * in onCreate and unregistered in onDestroy: push a page, go back, start the timer, tare, or
 * change the scale mode. onCreate puts a new EModeInfo, holding opened record and recipe database
 * handles, into the shared EModeDataHodor before the view pushes the recipe list as the first
 * page. On each resume a settings callback reads mode-enable bits and applies them to the latest
 * JimmyInfo. Connection changes, JimmyInfo updates and toolbar clicks go to whichever page is
 * current.
 */
package com.landario.jimmy.view.mode_e;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.db.sql.ERecipeDBA;
import com.landario.jimmy.db.sql.ERecordDBA;
import com.landario.jimmy.view.mode_e.adapter.EModePageAdapter;
import com.landario.jimmy.view.mode_e.data.EModeInfo;
import com.landario.jimmy.view.mode_e.holder.EModeDataHodor;
import com.landario.jimmy.view.mode_e.page.BaseEModePage;
import com.landario.jimmy.view.mode_e.page.EspressoExtractingPage;
import com.landario.jimmy.view.mode_e.page.EspressoRecipePage;
import com.ns.greg.library.easy_viewpager.EasyViewPager;
import com.ns.greg.library.easy_viewpager.transformer.TransformerFactory;

import java.util.ArrayList;

public class EModeEspressoRecipeFragment extends BLEJimmyFragment implements
        View.OnClickListener, ViewPager.OnPageChangeListener
{

    ///////////////////////////////////////////////////////////////////////////
    // Views.
    ///////////////////////////////////////////////////////////////////////////
    private EasyViewPager viewPager;

    private ImageView m_ivLeft;

    private TextView m_tvRight;

    private TextView tvMode;
    private TextView tvModeTxt;
    private TextView m_tvSubTitle;

    ///////////////////////////////////////////////////////////////////////////
    // Member Variables.
    ///////////////////////////////////////////////////////////////////////////
    private EModeInfo eModeInfo;
    /**
     * Stays null until the first onJimmyInfoUpdate; checkSwitchState skips it while null, and
     * onPageSelected passes it to pages as it is.
     */
    private JimmyInfo m_jimmyInfo = null;

    // 各模式啟用設定
    private boolean m_bDualDisplaySetting = false;
    /**
     * The five flags all start false and keep the last decoded settings byte, so a JimmyInfo that
     * arrives after the settings read still gets them in onJimmyInfoUpdate.
     */
    private boolean m_bPourOverSetting = false;
    private boolean m_bEspresso1Setting = false;
    private boolean m_bEspresso2Setting = false;
    private boolean m_bEspresso3Setting = false;

    ///////////////////////////////////////////////////////////////////////////
    // Init.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onBLEInit()
    {

    }

    @Override
    public void setArguments(Bundle args)
    {
        super.setArguments(args);

        // Reads whatever EModeInfo the holder has when arguments are set; initData in onCreate
        // later replaces both the holder's value and this field.
        updateDataSet(EModeDataHodor.getInstance().getEModeInfo());
    }


    ///////////////////////////////////////////////////////////////////////////
    // Override Function.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registration here is paired with unregisterBroadcastReceiver in onDestroy, so the
        // receiver's lifetime follows the fragment instance rather than its view.
        registerBroadcastReceiver();

        this.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_emode_espresso_recipe, container, false);

        m_ivLeft = rootView.findViewById(R.id.left_iv);
        m_tvRight = rootView.findViewById(R.id.right_tv);

        tvMode = rootView.findViewById(R.id.layout_title_mode_tv);
        tvModeTxt = rootView.findViewById(R.id.layout_title_mode_txt_tv);
        m_tvSubTitle = rootView.findViewById(R.id.layout_title_sub_tv);

        this.viewPager = rootView.findViewById(R.id.fragment_emode_espresso_recipe_vp);

        // Up to two pages on each side of the current one are kept alive.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setPageTransformer(false, TransformerFactory.orderAccordionTranformer());
        // With swiping off, pages change only through switchPage and showPrevious.
        this.viewPager.setSwipeEnable(false);
        this.viewPager.addOnPageChangeListener(this);

        // Starts empty; switchPage appends each page to it.
        this.viewPager.setAdapter(new EModePageAdapter(new ArrayList<>()));

        m_ivLeft.setOnClickListener(this);
        m_tvRight.setOnClickListener(this);

        tvMode.setText("E");
        tvModeTxt.setText(R.string.mode);

        //first page : recipe page
        switchPage(PagesEMode.ESPRESSO_RECIPE_LIST);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The settings callback is set again on every resume, so each new settings payload
        // refreshes the mode flags.
        readModeSetting();
    }

    private void readModeSetting() {
        // 取得設定值後更新各模式啟用狀態
        getParentActivity().setOnDataSettingCallback(data -> {
            // 第11個位元組為模式設定
            if (data.size() > 11) {
                // Index 11 is the twelfth byte; the size check keeps it in range, and shorter
                // payloads leave the earlier flags unchanged.
                byte m_bModeSetting = data.getByte(11);

                checkSwitchState(m_bModeSetting);
            }
        });
    }

    private void checkSwitchState(byte m_bModeSetting) {
        // Each flag is one bit. For example, a byte of 0x0A sets dual display (0x02) and espresso
        // 1 (0x08) and clears the other three; bits 0x01, 0x40 and 0x80 are not read.
        m_bDualDisplaySetting = (m_bModeSetting & 0x02) == 0x02;
        m_bPourOverSetting = (m_bModeSetting & 0x04) == 0x04;
        m_bEspresso1Setting = (m_bModeSetting & 0x08) == 0x08;
        m_bEspresso2Setting = (m_bModeSetting & 0x10) == 0x10;
        m_bEspresso3Setting = (m_bModeSetting & 0x20) == 0x20;

        // If no JimmyInfo has arrived yet, the flags are only cached and are applied later in
        // onJimmyInfoUpdate.
        if (m_jimmyInfo != null) {
            m_jimmyInfo.setModeEnable(
                    m_bDualDisplaySetting,
                    m_bPourOverSetting,
                    m_bEspresso1Setting,
                    m_bEspresso2Setting,
                    m_bEspresso3Setting);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterBroadcastReceiver();
    }

    private void initData()
    {

        // Every onCreate builds a fresh EModeInfo, so state from an earlier instance in the holder
        // is replaced.
        eModeInfo = new EModeInfo();

        EModeDataHodor.getInstance().setEModeInfo(eModeInfo);

        // Both database handles are opened against the activity from the static accessor and
        // stored on the holder's EModeInfo for the pages to use.
        ERecordDBA dbaERecord = ERecordDBA.open(getParentActivity());
        EModeDataHodor.getInstance().getEModeInfo().setDbaERecord(dbaERecord);

        ERecipeDBA dbaERecipe = ERecipeDBA.open(getParentActivity());
        EModeDataHodor.getInstance().getEModeInfo().setDbaERecipe(dbaERecipe);
    }

    @Override
    public void onConnectionStateUpdate(int iStateValue)
    {
        // Forwarded only to the current page; other pages in the pager get no update.
        getCurrentPage().onConnectionStateUpdate(iStateValue);
    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> arrayListDevices)
    {
    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
        m_jimmyInfo = jimmyInfo;
        // The cached flags are written onto every incoming JimmyInfo before the current page sees
        // it.
        m_jimmyInfo.setModeEnable(m_bDualDisplaySetting, m_bPourOverSetting, m_bEspresso1Setting, m_bEspresso2Setting, m_bEspresso3Setting);
        getCurrentPage().onJimmyInfoUpdate(jimmyInfo);
    }

    @Override
    public void onSwitchFinish()
    {

    }

    @Override
    public void onClickBackBtn()
    {

    }

    /**
     * Same effect as a click on the left toolbar icon, for callers outside this fragment.
     */
    public void onBackButtonClicked() {
        getCurrentPage().onToolBarLeftButtonClicked();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Trimming waits until the scroll is idle so the outgoing page stays in place during the
        // animation. For example, with pages [A, B, C] on C, showPrevious moves to B, and once
        // idle C is removed, leaving [A, B].
        if (state == ViewPager.SCROLL_STATE_IDLE)
        {
            removeDeprecatedPage();
        }
    }

    private EModeActivity getParentActivity()
    {
        return EModeActivity.getInstance();
    }

    private EModePageAdapter getPageAdapter()
    {
        return (EModePageAdapter) this.viewPager.getAdapter();
    }

    private BaseEModePage getPage(int position)
    {
        // Assumes every adapter entry is a BaseEModePage, since only PagesEMode.produce fills it.
        return (BaseEModePage) getPageAdapter().get(position);
    }

    private BaseEModePage getCurrentPage()
    {
        return getPage(this.viewPager.getCurrentItem());
    }

    public void showPrevious()
    {
        int currentItem = this.viewPager.getCurrentItem();
        // Does nothing on the first page, so a back command there is dropped.
        if (currentItem > 0) this.viewPager.setCurrentItem(currentItem - 1, true);
    }

    private void registerBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getWeakReferencee().getContext()).registerReceiver(eModeBroadcastReceiver, EModeIntent.getIntentFilter());
    }

    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getWeakReferencee().getContext()).unregisterReceiver(eModeBroadcastReceiver);
    }

    //////////////////////////////////////////////////////////////////////////

    private BroadcastReceiver eModeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            switch (intent.getAction()) {

                case "emode.add.page":
                {
                    // A missing page index defaults to -1, which is handed to
                    // PagesEMode.fromValue.
                    int pageValue = bundle.getInt("emode.page.index", -1);

                    switchPage(PagesEMode.fromValue(pageValue));

                    if (pageValue == PagesEMode.ESPRESSO_RECIPE_ADD.value) {
                        // Uses an exact class match, so only a plain EspressoRecipePage is
                        // switched into recipe-add mode after it is pushed.
                        if (getCurrentPage().getClass() == EspressoRecipePage.class) {
                            ((EspressoRecipePage)getCurrentPage()).changeMode(EspressoRecipePage.PageMode.RECIPE_ADD);
                        }
                    }
                    break;
                }

                case "emode.previous.page":
                {
                    showPrevious();
                    break;
                }

                // 開始計時
                case "emode.jimmy.start.count":
                {
                    resetJimmyTime();
                    break;
                }

                case "emode.jimmy.tare.weight":
                {
                    tareJimmyWeight();
                    break;
                }

                case "emode.jimmy.change.mode":
                {
                    // When no JimmyInfo has arrived the mode change is dropped; otherwise the
                    // value returned by switchModeTo, not the requested one, is sent to the scale.
                    int iJimmyMode = bundle.getInt("emode.jimmy.mode");
                    JimmyInfo.Mode mode = JimmyInfo.Mode.getModeWithNumber(iJimmyMode);

                    if (m_jimmyInfo == null) {
                        break;
                    }
                    iJimmyMode = m_jimmyInfo.switchModeTo(mode);
                    switchJimmyMode(iJimmyMode);
                    break;
                }
            }
        }
    };

    private void switchPage(PagesEMode pageType)
    {
        // Pages are only appended; earlier pages stay in the adapter until removeDeprecatedPage
        // trims the ones after the current page.
        getPageAdapter().add(PagesEMode.produce(getContext(), getParentActivity(), pageType));

        int lastIndex = getPageAdapter().getCount() - 1;

        this.viewPager.setCurrentItem(lastIndex, true);

        // On the first push the current item is already 0, so the pager does not report a
        // selection; calling onPageSelected directly decorates the toolbar and loads the page.
        if (lastIndex == 0)
        {
            this.onPageSelected(lastIndex);
        }
    }

    private void removeDeprecatedPage()
    {
        int currPage = this.viewPager.getCurrentItem();

        // Removes from the end backwards so indices of pages not yet removed stay valid.
        for (int i = getPageAdapter().getCount() - 1; i > currPage; --i)
        {
            getPageAdapter().remove(i);
        }
    }

    private void updatePage(BaseEModePage basePage)
    {
        // Exact class checks: recipe and extracting pages get the target espresso recipe from the
        // holder, and every other page gets null.
        if (basePage.getClass() == EspressoRecipePage.class || basePage.getClass() == EspressoExtractingPage.class)
            basePage.updateView(EModeDataHodor.getInstance().getEModeInfo().getTargetEspressoRecipe());
        else
            basePage.updateView(null);
    }

    private void updateDataSet(EModeInfo eModeInfo) {

        this.eModeInfo = eModeInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_iv:
                getCurrentPage().onToolBarLeftButtonClicked();
                break;
            case R.id.right_tv:
                getCurrentPage().onToolBarRightButtonClicked();
                break;
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // The toolbar is handed to the selected page first, then the cached JimmyInfo (possibly
        // null), then its data.
        getPage(position).decorateToolBar(m_ivLeft, tvModeTxt, m_tvSubTitle, m_tvRight);
        getPage(position).onJimmyInfoUpdate(m_jimmyInfo);
        updatePage(getPage(position));
    }
}
