/*
 * Hosts the espresso pages in a pager that works as a forward stack: switchPage appends a page and
 * scrolls to it, showPrevious scrolls back one, and when scrolling settles every page after the
 * current one is removed. Navigation and scale commands arrive as local broadcasts, registered in
 * onCreate and unregistered in onDestroy. BLE callbacks from the base class are passed to the
 * current page. Mode enable flags read from the device setting data are cached and reapplied to
 * each new JimmyInfo. A new TModeInfo with its record and recipe DB accessors is placed in
 * TModeDataHodor, and updatePage reads the target custom recipe from it.
 */
package com.landario.jimmy.view.mode_t;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.landario.jimmy.R;
import com.landario.jimmy.ble.comp.JimmyInfo;
import com.landario.jimmy.ble.module.BLEJimmyFragment;
import com.landario.jimmy.db.sql.ERecipeDBA;
import com.landario.jimmy.db.sql.ERecordDBA;
import com.landario.jimmy.view.mode_t.adapter.TModePageAdapter;
import com.landario.jimmy.view.mode_t.data.TModeInfo;
import com.landario.jimmy.view.mode_t.holder.TModeDataHodor;
import com.landario.jimmy.view.mode_t.page.BaseTModePage;
import com.landario.jimmy.view.mode_t.page.CustomRecipePage;
import com.landario.jimmy.view.mode_t.page.StartBrewPage;
import com.ns.greg.library.easy_viewpager.EasyViewPager;
import com.ns.greg.library.easy_viewpager.transformer.TransformerFactory;

import java.util.ArrayList;

import tw.valsavo.lib.log.OrangeLogger;

public class TModeEspressoFragment extends BLEJimmyFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TModeInfo tModeInfo;

    private ImageView m_ivLeft;
    private TextView m_tvSubTitle, m_tvRight;
    private TextView tvModeTxt;
    private EasyViewPager viewPager;

    private JimmyInfo m_jimmyInfo = null;
    private boolean m_bDualDisplaySetting = false;
    private boolean m_bPourOverSetting = false;
    private boolean m_bEspresso1Setting = false;
    private boolean m_bEspresso2Setting = false;
    private boolean m_bEspresso3Setting = false;

    @Override
    public void setArguments(Bundle args) {
        // Takes whatever TModeInfo the holder has now; initData in onCreate later replaces both
        // this field and the holder's value with a fresh instance.
        super.setArguments(args);
        // get data / put data into container
        updateDataSet(TModeDataHodor.getInstance().getTModeInfo());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBroadcastReceiver();
        initData();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tmode_espresso, container, false);
        m_ivLeft = view.findViewById(R.id.left_iv);
        m_tvRight = view.findViewById(R.id.right_tv);
        tvModeTxt = view.findViewById(R.id.layout_title_mode_txt_tv);
        m_tvSubTitle = view.findViewById(R.id.layout_title_sub_tv);
        viewPager = view.findViewById(R.id.fragment_tmode_espresso_vp);
        // Keeps up to two pages on each side of the current one alive, so pages on the stack keep
        // their views while the user goes forward.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, TransformerFactory.orderAccordionTranformer());
        // With swiping off, the page changes only through switchPage and showPrevious, driven by
        // broadcasts and toolbar buttons.
        viewPager.setSwipeEnable(false);
        viewPager.addOnPageChangeListener(this);
        // Starts with an empty adapter; the first page is added by switchPage just below.
        viewPager.setAdapter(new TModePageAdapter(new ArrayList<>()));

        m_ivLeft.setOnClickListener(this);
        m_tvRight.setOnClickListener(this);

        tvModeTxt.setText(R.string.espresso);

        // The activity mode picks the root page. Any other mode adds no page here.
        if (getParentActivity().getMode() == TModeActivity.Mode.ESPRESSO_SCAA) {
            switchPage(PagesTMode.SCAA_2017);
        } else if (getParentActivity().getMode() == TModeActivity.Mode.ESPRESSO_CUSTOM_RECIPES) {
            switchPage(PagesTMode.CUSTOM_RECIPE_LIST);
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        readModeSetting();
    }

    private void readModeSetting() {
        // byte 11 of the setting data carries the mode enable flags
        getParentActivity().setOnDataSettingCallback(data -> {
            if (data.size() > 11) {
                checkSwitchState(data.getByte(11));
            }
        });
    }

    /**
     * Each flag is one bit of the byte. Example: 0x2A (0b101010) sets dual display (0x02),
     * espresso 1 (0x08) and espresso 3 (0x20), and clears pour over and espresso 2. Bit 0x01 and
     * bits above 0x20 are ignored.
     */
    private void checkSwitchState(byte m_bModeSetting) {

        m_bDualDisplaySetting = (m_bModeSetting & 0x02) == 0x02;
        m_bPourOverSetting = (m_bModeSetting & 0x04) == 0x04;
        m_bEspresso1Setting = (m_bModeSetting & 0x08) == 0x08;
        m_bEspresso2Setting = (m_bModeSetting & 0x10) == 0x10;
        m_bEspresso3Setting = (m_bModeSetting & 0x20) == 0x20;

        // If no JimmyInfo has arrived yet, the flags stay cached and onJimmyInfoUpdate applies
        // them.
        if (m_jimmyInfo != null) {
            m_jimmyInfo.setModeEnable(m_bDualDisplaySetting, m_bPourOverSetting, m_bEspresso1Setting, m_bEspresso2Setting, m_bEspresso3Setting);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
    }

    private void initData() {
        tModeInfo = new TModeInfo();
        TModeDataHodor.getInstance().setTModeInfo(tModeInfo);

        // Both accessors are opened on the activity and stored on the shared TModeInfo so pages
        // can reach them through the holder.
        ERecordDBA eRecordDBA = ERecordDBA.open(getParentActivity());
        TModeDataHodor.getInstance().getTModeInfo().setDbaERecord(eRecordDBA);

        ERecipeDBA eRecipeDBA = ERecipeDBA.open(getParentActivity());
        TModeDataHodor.getInstance().getTModeInfo().setDbaERecipe(eRecipeDBA);
    }

    @Override
    public void onConnectionStateUpdate(int state) {
        getCurrentPage().onConnectionStateUpdate(state);
    }

    @Override
    public void onScanDevicesUpdate(ArrayList<BluetoothDevice> devices) {

    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onBLEInit() {

    }

    @Override
    public void onJimmyInfoUpdate(JimmyInfo jimmyInfo) {
        m_jimmyInfo = jimmyInfo;
        // Reapplies the last cached flags so a newly delivered JimmyInfo matches the most recent
        // setting data.
        m_jimmyInfo.setModeEnable(m_bDualDisplaySetting, m_bPourOverSetting, m_bEspresso1Setting, m_bEspresso2Setting, m_bEspresso3Setting);
        getCurrentPage().onJimmyInfoUpdate(jimmyInfo);
    }

    @Override
    public void onClickBackBtn() {

    }

    public void onBackButtonClicked() {
        getCurrentPage().onToolBarLeftButtonClicked();
    }


    private TModeActivity getParentActivity() {
        return TModeActivity.getInstance();
    }

    private TModePageAdapter getPageAdapter() {
        return (TModePageAdapter) viewPager.getAdapter();
    }

    private BaseTModePage getPage(int position) {
        return (BaseTModePage) getPageAdapter().get(position);
    }

    private BaseTModePage getCurrentPage() {
        return getPage(viewPager.getCurrentItem());
    }

    /**
     * At the root page (position 0) nothing happens.
     */
    private void showPrevious() {
        int position = viewPager.getCurrentItem();
        if (position > 0) {
            viewPager.setCurrentItem(position - 1, true);
        }
    }

    private void registerBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getWeakReferencee().getContext())
                .registerReceiver(tModeBroadcastReceiver, TModeIntent.getIntentFilter());
    }

    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getWeakReferencee().getContext()).unregisterReceiver(tModeBroadcastReceiver);
    }

    private void switchPage(PagesTMode nextPage) {
        // The new page always goes on the end, after any pages that removeDeprecatedPage has not
        // trimmed yet.
        getPageAdapter().add(PagesTMode.produce(getContext(), getParentActivity(), nextPage));
        int position = getPageAdapter().getCount() - 1;
        viewPager.setCurrentItem(position, true);
        // ViewPager does not report selecting the item it is already on, so for the first page
        // onPageSelected is called by hand to set up the toolbar and view.
        if (position == 0) {
            onPageSelected(position);
        }
    }

    private void removeDeprecatedPage() {
        int position = viewPager.getCurrentItem();
        // Walks down from the last page so the indices still to be removed stay valid. Example:
        // with 4 pages and current 1, it removes 3, then 2.
        for (int index = getPageAdapter().getCount() - 1; index > position; index--) {
            getPageAdapter().remove(index);
        }
    }

    private void updatePage(BaseTModePage page) {
        // Only these two page classes are given the target custom recipe. All others get null.
        if (page.getClass() == CustomRecipePage.class || page.getClass() == StartBrewPage.class) {
            page.updateView(TModeDataHodor.getInstance().getTModeInfo().getTargetCustomRecipe());
        } else {
            page.updateView(null);
        }
    }

    private void updateDataSet(TModeInfo tModeInfo) {
        this.tModeInfo = tModeInfo;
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
            default:
                break;
        }
    }

    private BroadcastReceiver tModeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            switch (intent.getAction()) {
                case "tmode.add.page":
                    // If the extra is missing, -1 is passed to fromValue.
                    int index = bundle.getInt("tmode.page.index", -1);
                    switchPage(PagesTMode.fromValue(index));
                    // getCurrentPage now returns the page just added, because switchPage has
                    // already moved to it. The recipe page is then switched into add mode.
                    if (index == PagesTMode.E_RECIPE_ADD.value) {
                        if (getCurrentPage().getClass() == CustomRecipePage.class) {
                            ((CustomRecipePage) getCurrentPage()).changeMode(CustomRecipePage.CustomRecipeMode.RECIPE_ADD);
                        }
                    }
                    break;
                case "tmode.previous.page":
                    showPrevious();
                    break;
                case "tmode.jimmy.tare.weight":
                    tareJimmyWeight();
                    break;
                case "tmode.jimmy.start.count":
                    resetJimmyTime();
                    break;
                case "tmode.jimmy.change.mode":
                    int modeNum = bundle.getInt("tmode.jimmy.mode");
                    OrangeLogger.debugBle(" TModeEspressoFrag. switch to mode : " + modeNum);
                    JimmyInfo.Mode mode = JimmyInfo.Mode.getModeWithNumber(modeNum);
                    // A mode change that arrives before any JimmyInfo is dropped.
                    if (m_jimmyInfo == null) {
                        break;
                    }
                    // The value returned by switchModeTo is passed on to the base class's
                    // switchJimmyMode.
                    int switchCount = m_jimmyInfo.switchModeTo(mode);
                    OrangeLogger.debugBle(" switchCount : " + switchCount);
                    switchJimmyMode(switchCount);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each page sets up the shared toolbar views for itself and then refreshes its content.
        getPage(position).decorateToolBar(m_ivLeft, m_tvSubTitle, m_tvRight);
        updatePage(getPage(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Trimming waits for the idle state, so the page being left stays visible during the back
        // animation and is removed only after it ends.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                removeDeprecatedPage();
                break;
            default:
                break;
        }
    }
}
