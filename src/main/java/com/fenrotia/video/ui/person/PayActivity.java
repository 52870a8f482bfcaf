/*
 * Shows the item being bought from the intent extras, lets the user pick a payment channel and
 * hands an order string to PayClient. `init` finds the views, hooks the confirm button and then
 * fills the screen. Filling the screen also stores type, flg, payId and price, which both `pay`
 * and `onPayResult` read, so it has to run before any click. A click leads to `pay`, whose
 * callback comes back through `runOnUiThread` to `onPayResult`. On success that method sets the
 * static `ispay` flag of the player screen that matches type, then closes this screen.
 */
package com.fenrotia.video.ui.person;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.billing.standin.PayClient;
import com.ruijin.library.universalimageloader.core.ImageLoader;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.ui.live.VenvyFragmentActivity;
import com.fenrotia.video.ui.original.VenvyOriginalFragmentActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

/**
 * 支付页面：显示购买的视频，选择支付方式（支付宝、微信、财付通）并支付
 * <p>
 * Extras: "type" ("3" live show, "0" original video), "flg" ("0" view right, "1" replay or
 * download right), PAY_ID, "title", "view_price", "imageurl", "duration", "author".
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the id of the item being paid for; `pay` sends its value as pay_id.
     */
    public static final String PAY_ID = "com.fenrotia.video.ui.person.PayActivity.pay_id";
    private ImageView iv_video;
    private TextView tv_videoName, tv_videoTiem, tv_videoExpense, tv_userName;
    private RadioButton rb_zfb, rb_wx, rb_cft;
    private Button bt_ok;
    /**
     * Read once in `initData`. A missing extra leaves null, which string concatenation in `pay`
     * writes as the text null.
     */
    private String type, flg, payId, price;

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_pay;
    }

    @Override
    public void init() {
        // The views must be found first, because the listener and data steps call methods on them.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setTitleString(getResources().getString(R.string.pay_title));
        setTopLeftButtonBackGround(R.drawable.left_arrow);
        hideTopRightButton();
        iv_video = (ImageView) findViewById(R.id.iv_video);
        tv_videoName = (TextView) findViewById(R.id.tv_videoName);
        tv_videoTiem = (TextView) findViewById(R.id.tv_videoTiem);
        tv_videoExpense = (TextView) findViewById(R.id.tv_videoExpense);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        rb_zfb = (RadioButton) findViewById(R.id.rb_zfb);
        rb_wx = (RadioButton) findViewById(R.id.rb_wx);
        rb_cft = (RadioButton) findViewById(R.id.rb_cft);
        bt_ok = (Button) findViewById(R.id.bt_ok);
    }

    private void initListener() {
        bt_ok.setOnClickListener(this);
    }

    private void initData() {
        type = getIntent().getStringExtra("type");
        flg = getIntent().getStringExtra("flg");
        payId = getIntent().getStringExtra(PAY_ID);
        price = getIntent().getStringExtra("view_price");
        tv_videoName.setText(getIntent().getStringExtra("title"));
        tv_videoTiem.setText(getIntent().getStringExtra("duration"));
        tv_videoExpense.setText(price);
        tv_userName.setText(getIntent().getStringExtra("author"));
        String imageUrl = getIntent().getStringExtra("imageurl");
        // Without a URL the image the layout declares stays in place.
        if (!Tool.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, iv_video);
        }
        // Makes sure one channel button is checked when the screen opens.
        if (!rb_wx.isChecked() && !rb_cft.isChecked()) {
            rb_zfb.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap that `Utils.isFastDoubleClick` reports as too quick is dropped, so one payment is
        // not started twice.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.bt_ok) {
            pay();
        }
    }

    /**
     * 支付
     */
    private void pay() {
        // Starts as "zfb" and is replaced by "wx" or "cft" if one of those is checked; wx is
        // tested first.
        String channel = "zfb";
        if (rb_wx.isChecked()) {
            channel = "wx";
        } else if (rb_cft.isChecked()) {
            channel = "cft";
        }
        // With saved id 42, payId 7, type "3", flg "0" and price 9.9 this gives
        // uid=42&pay_id=7&type=3&flg=0&price=9.9; the uid part is empty when no id is saved.
        String orderInfo = "uid=" + SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", "")
                + "&pay_id=" + payId + "&type=" + type + "&flg=" + flg + "&price=" + price;
        // The progress dialog stays up until the PayClient callback dismisses it.
        DialogUtils.startProgressDialog(this);
        PayClient.pay(this, channel, orderInfo, new PayClient.Callback() {

            @Override
            public void onResult(final boolean paid, final String message) {
                // The callback's thread is not relied on; the dialog and the result handling run
                // on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtils.DismissProgressDialog();
                        onPayResult(paid, message);
                    }
                });
            }
        });
    }

    /**
     * A paid right makes the player screen that opened this one reload its details on return.
     */
    private void onPayResult(boolean paid, String message) {
        // On failure the message is shown for 1900 ms and the screen stays open, so the user can
        // try again.
        if (!paid) {
            ToastCustom.showToast(this, message, 1900);
            return;
        }
        // Type "3" flags the live player and "0" the original-video player; any other type just
        // closes the screen.
        if ("3".equals(type)) {
            VenvyFragmentActivity.ispay = true;
        } else if ("0".equals(type)) {
            VenvyOriginalFragmentActivity.ispay = true;
        }
        finish();
    }

    @Override
    protected void LeftTopButtonClick() {
        finish();
    }

    /**
     * Left empty because `initView` hides the right button.
     */
    @Override
    protected void RightTopButtonClick() {
    }

    @Override
    protected void onBackKeyDown() {
        finish();
    }
}
