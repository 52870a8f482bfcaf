/*
 * Shows the saved user's photo, name and contact details, and offers entry rows that open the
 * user's screens. Every value is read from SharedPreferences under keys that start with
 * "com.fenrotia.video.common.UserInfo.". A user counts as logged in when the saved id is
 * non-empty. The values are shown again in `onResume`, so changes made on the screens opened from
 * here appear on return. Taps from a logged-out user go to ChooseActivity. A broadcast with action
 * CLOSE_TAG finishes the page. Its receiver is registered in `init` and unregistered in
 * `onDestroy`.
 */
package com.fenrotia.video.ui.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.ui.ChooseActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.Utils;

/**
 * 个人主页：头像、昵称及各个入口（消息、购买记录、播放记录、稍后观看、频道订阅、姓名、手机、邮箱、设置）
 */
public class PersonalPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Broadcast action that closes this page; any sender of an intent with this action finishes
     * it.
     */
    public static final String CLOSE_TAG = "com.fenrotia.video.ui.PersonalPageActivity.closetag";
    private ImageView iv_personal_icon;
    private TextView tv_userName, tv_set_name, tv_set_phone, tv_set_email;
    private CloseBroadCastReceiver mCloseBroadCastReceiver;
    /**
     * Each row listed here gets this activity as its click listener; for rl_personal, `onClick`
     * only acts for a logged-out user, by opening ChooseActivity.
     */
    private static final int[] ENTRY_IDS = new int[] {
            R.id.rl_personal, R.id.rl_mynews, R.id.rl_purchase, R.id.rl_played, R.id.rl_againsee,
            R.id.rl_channel_subscription, R.id.rl_name, R.id.rl_phone, R.id.rl_email
    };

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.personal_pages_activity;
    }

    @Override
    public void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setTitleString(getResources().getString(R.string.mine_tv));
        setTopLeftButtonBackGround(R.drawable.left_arrow);
        setTopRightButtonBackGround(R.drawable.setting);
        setTopRightButtonText(getResources().getString(R.string.setting_title));
        iv_personal_icon = (ImageView) findViewById(R.id.iv_personal_icon);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_set_name = (TextView) findViewById(R.id.tv_set_name);
        tv_set_phone = (TextView) findViewById(R.id.tv_set_phone);
        tv_set_email = (TextView) findViewById(R.id.tv_set_email);
    }

    private void initListener() {
        // Each id must exist in personal_pages_activity, or `findViewById` returns null and the
        // call throws.
        for (int id : ENTRY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void initData() {
        initBroadCast();
    }

    /**
     * 初始化关闭广播（退出登录、从频道订阅回到主页时发送）
     */
    private void initBroadCast() {
        // The receiver is kept in a field so `onDestroy` can unregister the same instance.
        mCloseBroadCastReceiver = new CloseBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(CLOSE_TAG);
        registerReceiver(mCloseBroadCastReceiver, intentFilter);
    }

    /**
     * The saved user may change on the screens this one opens, so it is shown again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in `initBroadCast`.
        unregisterReceiver(mCloseBroadCastReceiver);
        super.onDestroy();
    }

    private void showUserInfo() {
        // An empty photo URL falls back to the default drawable.
        String photo = getPref("photo");
        if (Tool.isEmpty(photo)) {
            iv_personal_icon.setImageResource(R.drawable.default_photo);
        } else {
            ImageLoader.getInstance().displayImage(photo, iv_personal_icon);
        }
        // A logged-out user sees the login/register text in place of a nickname.
        if (isLogin()) {
            tv_userName.setText(getPref("nickname"));
        } else {
            tv_userName.setText(R.string.login_register);
        }
        // PersonalPagesSaveNameActivity keeps the real name under "username".
        tv_set_name.setText(getPref("username"));
        tv_set_phone.setText(getPref("mobile"));
        tv_set_email.setText(getPref("email"));
    }

    private String getPref(String key) {
        // For example, getPref("nickname") reads "com.fenrotia.video.common.UserInfo.nickname",
        // with "" as the default.
        return SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo." + key, "");
    }

    private boolean isLogin() {
        // Login state is judged only by whether a user id is saved.
        return !Tool.isEmpty(getPref("id"));
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        // Every entry leads a logged-out user to ChooseActivity instead of its own screen.
        if (!isLogin()) {
            startActivity(new Intent(this, ChooseActivity.class));
            return;
        }
        // Stays null for an id with no case, and then nothing is started.
        Intent intent = null;
        switch (v.getId()) {
        case R.id.rl_mynews:
            intent = new Intent(this, MyNewsActivity.class);
            break;
        case R.id.rl_purchase:
            intent = new Intent(this, PurchaseRecordsActivity.class);
            break;
        case R.id.rl_played:
            intent = new Intent(this, PlayedActivity.class);
            break;
        case R.id.rl_againsee:
            intent = new Intent(this, LaterSeeActivity.class);
            break;
        case R.id.rl_channel_subscription:
            intent = new Intent(this, ChannelSubscriptionActivity.class);
            break;
        case R.id.rl_name:
            intent = new Intent(this, PersonalPagesSaveNameActivity.class);
            break;
        case R.id.rl_phone:
            // The phone row verifies the saved mobile, or the email if no mobile is saved; the
            // email row does the reverse.
            intent = verifyIntent("mobile", "email", "0");
            break;
        case R.id.rl_email:
            intent = verifyIntent("email", "mobile", "1");
            break;
        default:
            break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The user proves the account first: the shown account is the one being changed, or the
     * other one while it is still unset. Type "0" then leads to a new phone, "1" to a new email.
     */
    private Intent verifyIntent(String key, String otherKey, String type) {
        // For example, with no saved mobile the phone row sends the saved email as the account,
        // still with type "0".
        String account = getPref(key);
        if (Tool.isEmpty(account)) {
            account = getPref(otherKey);
        }
        Intent intent = new Intent(this, VerifyAccountActivity.class);
        intent.putExtra(VerifyAccountActivity.ACCOUNT, account);
        intent.putExtra(VerifyAccountActivity.ACCOUNT_TYPE, type);
        return intent;
    }

    @Override
    protected void LeftTopButtonClick() {
        finish();
    }

    /**
     * 设置
     */
    @Override
    protected void RightTopButtonClick() {
        // The settings screen is open only to a logged-in user.
        if (isLogin()) {
            startActivity(new Intent(this, SettingActivity.class));
        } else {
            startActivity(new Intent(this, ChooseActivity.class));
        }
    }

    @Override
    protected void onBackKeyDown() {
        finish();
    }

    public class CloseBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent ii) {
            // The receiver is an inner class, so it can finish the page that registered it.
            PersonalPageActivity.this.finish();
        }
    }
}
