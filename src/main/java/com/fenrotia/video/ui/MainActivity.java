/*
 * Runs the app's main screen, where a bottom bar of three tabs switches between two fragments
 * stacked in one container, and the third tab reuses the second fragment. Startup goes through
 * init: it builds the views and fragments, registers a receiver that finishes the activity on the
 * close broadcast, and posts a version-check request through the shared Interactive callback. If a
 * user name is stored, it also starts a GetUserInfo lookup. When the server reports a higher
 * version code and the user agrees, the download service is started and bound, and its binder is
 * started once connected. The receiver and the binding are released in onDestroy.
 */
package com.fenrotia.video.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.application.MyApplication;
import com.fenrotia.video.dialog.DialogTips;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.jsonbean.VersionInfo;
import com.fenrotia.video.service.GetUserInfo;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.live.VideoLiveFragment;
import com.fenrotia.video.ui.original.VideoOriginalFragment;
import com.fenrotia.video.ui.person.PersonalPageActivity;
import com.fenrotia.video.ui.search.SearchActivity;
import com.fenrotia.video.utils.DownloadService;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;
import com.fenrotia.video.utils.VersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * @describe:主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Action string for the close broadcast; any broadcast with this action makes
     * CloseBroadCastReceiver finish the activity.
     */
    public static final String CLOSE_TAG = "com.fenrotia.video.ui.MainActivity.closetag";

    /**
     * Tab containers, labels and icons in live, original, equipment order; setIndex and the select
     * methods turn the chosen tab's label red and swap in its highlighted icon.
     */
    private LinearLayout ll_live, ll_original,ll_equipment;
    private TextView tv_live, tv_original,tv_equipment;
    private ImageView iv_live, iv_original,iv_equipment;
    private VideoLiveFragment fragment1;
    private VideoOriginalFragment fragment2;
    /**
     * Holds fragment1 at position 0 and fragment2 at position 1; setIndex looks fragments up by
     * currentTabIndex and the target index, so this order must match the tab numbers.
     */
    private ArrayList<Fragment> fragmentsList;
    private int currentTabIndex = 0;// 当前fragment的index
    private CloseBroadCastReceiver mCloseBroadCastReceiver;
    /**
     * Set when the download service connects and used only to start the download.
     */
    private DownloadService.DownloadBinder binder;

    /**
     * Callback set passed to exeRequest: doInBackground runs the network call for the given what,
     * and onPostExecute receives its string; only what 0, the version check, is handled.
     */
    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int what) {
            // The progress dialog opened here is dismissed in onPostExecute on both the
            // empty-response path and the normal path.
            DialogUtils.startProgressDialog(MainActivity.this);
        }
        @Override
        public Object doInBackground(Object obj, int what) {
            // Stays null for any what other than 0.
            String reString = null;
            switch (what) {
                case 0:// 检查版本更新
                    Map<String, String> params = new HashMap<String, String>();
                    // The raw response string is returned unparsed, posted to the update_version
                    // media endpoint with UTF-8 encoding.
                    params.put("type", "2");
                    reString = RequestDataManagerNew.PostDataNews(
                            RequestDataManagerNew
                                    .getMediaURL("update_version"),
                            params, null, "UTF-8");
                    Log.i("myLog", "检查版本更新：：：" + reString);
                    break;
            }
            return reString;
        }

        @Override
        public void onPostExecute(Object result, int what) {

            // On an empty response only the dialog is dismissed; there is no toast and no update
            // check.
            if (Tool.isEmpty(result)) {
                DialogUtils.DismissProgressDialog();
                return;
            }

            OneResult res = new OneResult();
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();

            // The response is parsed once into a JsonObject, so the same tree feeds both the
            // OneResult mapping and updateVersion, which reads its "querry" array.
            JsonObject obj = parser.parse(result.toString())
                    .getAsJsonObject();
            res = gson.fromJson(obj, OneResult.class);
            // Result 0 shows the server's content as a toast, and result 1 for request 0 goes on
            // to the version comparison. Any other result only dismisses the dialog.
            if (res.getResult() == 0) {
                ToastCustom.showToast(MainActivity.this, res.getContent(), 1900);
            } else if (res.getResult() == 1) {
                if (what == 0) {
                    updateVersion(obj);
                }
            }
            DialogUtils.DismissProgressDialog();

        }

        @Override
        public void onCancelled(int what) {
        }
    };

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    public void init() {

        initView();
        initListener();
        initData();
    }

    private void initView() {
        // Title and top buttons start in the live-tab state; initTab may switch them to the
        // original tab.
        setTitleString(getResources().getString(R.string.app_main_live));
        setTopLeftButtonBackGround(R.drawable.mine_icon1);
        setTopRightButtonBackGround(R.drawable.main_search1);
        setTopLeftButtonText(getResources().getString(R.string.mine_tv));
        setTopRightButtonText(getResources().getString(R.string.search_tv));

        ll_live = (LinearLayout) findViewById(R.id.ll_live);
        ll_original = (LinearLayout) findViewById(R.id.ll_original);
        ll_equipment=(LinearLayout)findViewById(R.id.ll_equipment);
        tv_live = (TextView) findViewById(R.id.tv_live);
        tv_original = (TextView) findViewById(R.id.tv_original);
        tv_equipment=(TextView)findViewById(R.id.tv_equipment);
        iv_live = (ImageView) findViewById(R.id.iv_live);
        iv_original = (ImageView) findViewById(R.id.iv_original);
        iv_equipment=(ImageView)findViewById(R.id.iv_equipment);
        initTab();
    }

    /**
     * 初始化frament
     */
    private void initTab() {
        // A non-empty tagId extra opens the original tab first and is handed to fragment2.
        String tagId = getIntent().getStringExtra("tagId");
        fragmentsList = new ArrayList<Fragment>();
        fragment1 = new VideoLiveFragment();
        fragment2 = new VideoOriginalFragment(tagId);
        fragmentsList.add(fragment1);
        fragmentsList.add(fragment2);
        Utils.dropRestoredFragments(getSupportFragmentManager());

        // Both fragments are always added together with one hidden, so later tab switches in
        // setIndex usually only toggle visibility.
        if (Tool.isEmpty(tagId)) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ll_body, fragment1).add(R.id.ll_body, fragment2)
                    .hide(fragment2).show(fragment1).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ll_body, fragment1).add(R.id.ll_body, fragment2)
                    .hide(fragment1).show(fragment2).commit();
            // Sets the original-tab look directly, using selfcreate_1 and the app_main_original
            // title rather than the shop_pre icon and app_main_original_title used by setIndex(1).
            setTitleString(getResources().getString(R.string.app_main_original));
            setDrawable(iv_live, R.drawable.live);
            setDrawable(iv_original, R.drawable.selfcreate_1);
            tv_live.setTextColor(getResources().getColor(R.color.vbo_new_text1));
            tv_original.setTextColor(getResources()
                    .getColor(R.color.vbo_new_red));
            // Must match the shown fragment, because setIndex hides
            // fragmentsList.get(currentTabIndex) when switching.
            currentTabIndex = 1;
        }

    }

    private void initListener() {
        ll_live.setOnClickListener(this);
        ll_original.setOnClickListener(this);
        ll_equipment.setOnClickListener(this);
    }

    private void initData() {
        initBroadCast();
        // The version check runs with request code 0 on every start, and its result arrives in
        // interactive.onPostExecute.
        exeRequest(0, null, interactive);

        // User info is fetched only when a user name is stored under this key; a missing key
        // yields the default instead.
        String userName = SharedPreferencesUtil.getPrefString(
                "com.fenrotia.video.common.UserInfo.username", "");
        if (!Tool.isEmpty(userName)) {
            new GetUserInfo(MainActivity.this).start();
        }
    }

    @Override
    public void onClick(View v) {
        // The equipment tab reuses the original tab's title, and setIndex maps it onto fragment2.
        switch (v.getId()) {
            case R.id.ll_live:// 直播
                setTitleString(getResources().getString(R.string.app_main_live));
                setIndex(0);
                break;
            case R.id.ll_original:// 原创
                setTitleString(getResources().getString(R.string.app_main_original_title));
                setIndex(1);
                break;
            case R.id.ll_equipment://装备

                setTitleString(getResources().getString(R.string.app_main_original_title));
                setIndex(2);
                break;
        }
    }

    /**
     * Each case sets icons, label colors and the slide animation, and the fragment swap follows
     * only when the target index differs from currentTabIndex. Example: showing live (0) and
     * picking equipment (2) turns index into 1, hides fragment1, shows fragment2 and stores 1.
     * From original (1) to equipment (2), index becomes 1 again, so no transaction is committed
     * and only the tab bar and fragment2's page change.
     */
    public void setIndex(int index) {
        FragmentTransaction trx = getSupportFragmentManager()
                .beginTransaction();
        switch (index) {
            case 0:// 直播
                setDrawable(iv_live, R.drawable.live_pre);
                setDrawable(iv_original, R.drawable.shop);
                setDrawable(iv_equipment,R.drawable.equipment);

                tv_live.setTextColor(getResources().getColor(R.color.vbo_new_red));
                tv_original.setTextColor(getResources().getColor(
                        R.color.vbo_new_text1));
                tv_equipment.setTextColor(getResources().getColor(R.color.vbo_new_text1));
                //默认是向右边滑动
                trx.setCustomAnimations(R.anim.push_right_in,R.anim.push_right_out,R.anim.push_right_in,R.anim.push_right_out);
                break;

            case 1:// 原创
                // Runs every time the original tab is picked, even when fragment2 is already
                // showing.
                fragment2.setCurrentItemAll();//让当前的原创界面跳转到所有的界面

                setDrawable(iv_live, R.drawable.live);
                setDrawable(iv_original, R.drawable.shop_pre);
                setDrawable(iv_equipment,R.drawable.equipment);

                tv_live.setTextColor(getResources().getColor(R.color.vbo_new_text1));
                tv_original.setTextColor(getResources().getColor(R.color.vbo_new_red));
                tv_equipment.setTextColor(getResources().getColor(R.color.vbo_new_text1));
                //向左边滑动
                trx.setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out,R.anim.push_left_in,R.anim.push_left_out);
                break;

            case 2:
                setDrawable(iv_live, R.drawable.live);
                setDrawable(iv_original, R.drawable.shop);
                setDrawable(iv_equipment,R.drawable.equipment_pre);

                tv_live.setTextColor(getResources().getColor(R.color.vbo_new_text1));
                tv_original.setTextColor(getResources().getColor(R.color.vbo_new_text1));
                tv_equipment.setTextColor(getResources().getColor(R.color.vbo_new_red));

                trx.setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out,R.anim.push_left_in,R.anim.push_left_out);
                // 装备页显示在原创fragment中
                index=1;
                gotoOriginalTitle1();
                break;

            default:
                break;
        }


        if (currentTabIndex != index) {
            trx.hide(fragmentsList.get(currentTabIndex));
            // The isAdded check keeps a fragment from being added twice when it is already in the
            // container.
            if (!fragmentsList.get(index).isAdded()) {
                trx.add(R.id.ll_body, fragmentsList.get(index));
            }
            trx.show(fragmentsList.get(index)).commit();
        }
        // Stored even when no transaction ran, so it always names the fragment position last
        // targeted.
        currentTabIndex = index;


    }

    private void setDrawable(ImageView view, int drawable) {
        view.setImageResource(drawable);
    }

    @Override
    protected void LeftTopButtonClick() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, PersonalPageActivity.class);
        startActivity(intent);
    }

    @Override
    protected void RightTopButtonClick() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onBackKeyDown() {
        // The back key opens a confirmation dialog instead of leaving directly.
        exit();
    }

    private void exit() {
        DialogTips exitDialog = new DialogTips(MainActivity.this, "是否退出应用？",
                getResources().getString(R.string.text_ok), getResources()
                .getString(R.string.text_cancle), "提示", true);
        exitDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button's listener finishes the activity.
                finish();
            }

        });
        exitDialog.show();
    }

    public void gotoOriginalTitle(int position) {
        // Switches fragment2's page but changes neither currentTabIndex nor which fragment is
        // visible.
        fragment2.setCurrentItem();//默认是设置原创界面

        //如果当前的position为5，那么就是需要设置装备
        if(position==5){
            setDrawable(iv_live, R.drawable.live);
            setDrawable(iv_original, R.drawable.shop);
            setDrawable(iv_equipment, R.drawable.equipment_pre);
            tv_live.setTextColor(getResources().getColor(R.color.vbo_new_text1));
            tv_original.setTextColor(getResources().getColor(R.color.vbo_new_text1));
            tv_equipment.setTextColor(getResources().getColor(R.color.vbo_new_red));
        }

    }

    /**
     * 跳转到原创的界面
     */
    public void gotoOriginalTitle1(){

        // Called from setIndex for the equipment tab; unlike gotoOriginalTitle, it touches no tab
        // views.
        fragment2.setCurrentItem();
    }

    /**
     * 选中装备标题
     */
    public void selectEquipment(){
        // Only recolors the tab bar; currentTabIndex and fragment visibility stay as they are, so
        // switching fragments still needs setIndex.
        setDrawable(iv_live, R.drawable.live);
        setDrawable(iv_original, R.drawable.shop);
        setDrawable(iv_equipment, R.drawable.equipment_pre);

        tv_live.setTextColor(getResources().getColor(R.color.vbo_new_text1));
        tv_original.setTextColor(getResources().getColor(R.color.vbo_new_text1));
        tv_equipment.setTextColor(getResources().getColor(R.color.vbo_new_red));
    }

    /**
     * 选中商城标题
     */
    public void selectShop(){
        // Same as selectEquipment but highlights the original tab; fragments are not switched.
        setDrawable(iv_live, R.drawable.live);
        setDrawable(iv_original, R.drawable.shop_pre);
        setDrawable(iv_equipment, R.drawable.equipment);

        tv_live.setTextColor(getResources().getColor(R.color.vbo_new_text1));
        tv_original.setTextColor(getResources().getColor(R.color.vbo_new_red));
        tv_equipment.setTextColor(getResources().getColor(R.color.vbo_new_text1));
    }

    private void initBroadCast() {
        mCloseBroadCastReceiver = new CloseBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(CLOSE_TAG);
        // Registered in initData and unregistered in onDestroy, so these two calls must stay
        // paired.
        registerReceiver(mCloseBroadCastReceiver, intentFilter);
    }

    public class CloseBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching CLOSE_TAG finishes the activity, whatever extras it carries.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCloseBroadCastReceiver);
        // bound is set only from bindService's return value in updateDialog, so unbinding happens
        // only after a bind was requested and accepted.
        if (bound) {
            unbindService(conn);
        }
        super.onDestroy();
    }

    /**
     * 更新版本
     *
     * @param obj
     */
    private void updateVersion(JsonObject obj) {

        // Maps the "querry" array to VersionInfo entries; only the first entry is compared with
        // the installed version code.
        List<VersionInfo> listtemp = JsonUtils.fromJson(obj.getAsJsonArray(
                "querry").toString(), new TypeToken<List<VersionInfo>>() {
        });
        // Example: installed code 12 and server code 13 open the update dialog; an equal or lower
        // server code does nothing.
        if (VersionUtils.getVersionCode(MainActivity.this) < listtemp.get(0)
                .getVersioncde()) {
            updateDialog(listtemp.get(0).getUrl());
        }
    }

    /**
     * 弹出更新对话框
     */
    private void updateDialog(final String url) {
        DialogTips mUpdateDialog = new DialogTips(MainActivity.this,
                "有新版，是否更新下载？", getResources().getString(R.string.text_ok),
                getResources().getString(R.string.text_cancle), "提示", true);
        mUpdateDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The URL is saved in preferences and on MyApplication before the service starts;
                // the Intent itself carries no URL.
                SharedPreferencesUtil.setPrefString(
                        "com.fenrotia.video.common.UpdateInfo.url", url);
                MyApplication.getInstance().setApkurl(url);
                Intent it = new Intent(getApplicationContext(),
                        DownloadService.class);
                startService(it);
                // startService keeps the service running independently of the binding; the boolean
                // from bindService is kept in bound so onDestroy unbinds only a real binding.
                bound = bindService(it, conn, Context.BIND_AUTO_CREATE);
            }
        });
        mUpdateDialog.show();
    }

    /** Whether conn is bound to the download service, to be released at destroy. */
    private boolean bound;
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to DownloadService.DownloadBinder, and start is called on each
            // connection.
            binder = (DownloadService.DownloadBinder) iBinder;
            binder.start();
        }
    };

}
