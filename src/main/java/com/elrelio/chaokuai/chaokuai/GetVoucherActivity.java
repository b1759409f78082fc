/*
 * Shows the details of one voucher plan and lets a logged-in user claim it. onCreate reads the
 * plan id from the starting Intent, builds a custom action bar with back, title and share
 * controls, and sends a detail request through the spice manager. UserVoucherDetailRequestListener
 * then fills the page, reveals the claim area when the server allows picking, and enables the
 * button when the voucher is not yet picked. receiveVoucher sends the claim request, and
 * UserVoucherReceiveRequestListener turns the button into a disabled claimed state on success.
 * Both listeners show the server's message on a non-zero result code and pass failures to
 * Util.handleNetworkError.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.model.json.VoucherDetailResult;
import com.elrelio.chaokuai.chaokuai.request.UserVoucherDetailByPlanQuery;
import com.elrelio.chaokuai.chaokuai.request.UserVoucherDetailRequest;
import com.elrelio.chaokuai.chaokuai.request.UserVoucherPickQuery;
import com.elrelio.chaokuai.chaokuai.request.UserVoucherPickRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

/**
 * 领取抵用券
 */
public class GetVoucherActivity extends BaseSpiceActivity {
    private static final int REQ_SHARE = 1;
    /**
     * Intent extra key for the plan id; a starter must put a long under it, since the value is
     * read with getLongExtra.
     */
    public static final String VOUCHER_PLAN_ID = "VOUCHER_PLAN_ID";
    private static final String TAG = GetVoucherActivity.class.getSimpleName();

    /**
     * Set once in onCreate and reused by receiveVoucher, so the claim targets the same plan whose
     * detail is shown.
     */
    private Long voucherPlanId;//抵用卷计划id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getvoucher);

        Intent intent = getIntent();
        // -1 is the default when the extra is absent or not a long, and is treated as an invalid
        // id below; the boxed Long is unboxed for that comparison.
        voucherPlanId = intent.getLongExtra(VOUCHER_PLAN_ID, -1L);
        String title = intent.getStringExtra("title");
        if (voucherPlanId == -1){
            Toast.makeText(this, "传入抵用券id有误", Toast.LENGTH_SHORT).show();
            // finish() only schedules closing, so the return is what stops the action bar setup
            // and the detail request for a bad id.
            finish();
            return;
        }

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);

        TextView shareTextView = mCustomView.findViewById(R.id.shareText);
        shareTextView.setVisibility(View.VISIBLE);
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareApp(GetVoucherActivity.this);
            }
        });

        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);

        leftImageButton.setImageResource(R.drawable.getback_icon);

        //设置标题
        if (title != null && !"".equals(title) ){
            centerTextView.setText(title);
        }else{
            centerTextView.setText("领取抵用券");
        }


        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        //Actionbar参数设置
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        
        //根据券id查询卷信息
        UserVoucherDetailRequest userVoucherDetailRequest = new UserVoucherDetailRequest(this);
        UserVoucherDetailByPlanQuery userVoucherDetailByPlanQuery = new UserVoucherDetailByPlanQuery();
        userVoucherDetailByPlanQuery.voucherPlanId = voucherPlanId;

        userVoucherDetailRequest.setUserVoucherDetailByPlanQuery(userVoucherDetailByPlanQuery);
        // Cache duration ALWAYS_EXPIRED with the given key is passed to the spice manager; the
        // listener fills the screen when the detail arrives.
        getSpiceManager().execute(userVoucherDetailRequest, "userVoucherDetailRequest", DurationInMillis.ALWAYS_EXPIRED, new UserVoucherDetailRequestListener());

    }


    /**
     * 获取抵用卷详情回调
     */
    private final class UserVoucherDetailRequestListener implements RequestListener<VoucherDetailResult> {
        @Override
        public void onRequestFailure(SpiceException e) {
            Util.handleNetworkError(GetVoucherActivity.this, e, true);
            Log.d(TAG, e.toString());
        }

        @Override
        public void onRequestSuccess(final VoucherDetailResult voucherResult) {
            Log.d(TAG, voucherResult.toString());
            // resultCode 0 means success; any other value shows resultMsg and leaves the page in
            // its layout defaults.
            if (voucherResult.resultCode == 0) {
                //赋值各字段
                TextView marketBrand = (TextView) findViewById(R.id.marketBrand);
                TextView voucherMoney = (TextView) findViewById(R.id.voucherMoney);
                TextView thresholdMoney = (TextView) findViewById(R.id.thresholdMoney);
                TextView voucherValidStartAt = (TextView) findViewById(R.id.voucherValidStartAt);
                TextView voucherValidEndAt = (TextView) findViewById(R.id.voucherValidEndAt);
                TextView descript = (TextView) findViewById(R.id.descript);
                final ImageView logoUrl = (ImageView) findViewById(R.id.logoUrl);
                final Button button = (Button)findViewById(R.id.voucherButton);
                View voucherLayout = findViewById(R.id.voucherLayout);

                marketBrand.setText(voucherResult.marketBrand);
                voucherMoney.setText(voucherResult.voucherMoney);
                thresholdMoney.setText(voucherResult.thresholdMoney);
                voucherValidStartAt.setText(voucherResult.voucherValidStartAt);
                voucherValidEndAt.setText(voucherResult.voucherValidEndAt);
                // descript is parsed as HTML, so markup from the server renders as styled text
                // rather than raw tags.
                descript.setText(Html.fromHtml(voucherResult.descript));

                // An empty logo URL skips loading and leaves the image view as laid out.
                if (!"".equals(voucherResult.logoUrl)){
                    ImageLoader.getInstance().displayImage(voucherResult.logoUrl, logoUrl);
                }

                //抵用券是否能被领取,如果能 显示领取按钮
                if(voucherResult.allowPick){
                    voucherLayout.setVisibility(View.VISIBLE);
                }

                // The button is only enabled and relabelled for a voucher not yet picked; a picked
                // one keeps the layout's state.
                if (!voucherResult.picked){
                    button.setEnabled(true);
                    button.setText("立即领取");
                }
            } else {
                Toast.makeText(GetVoucherActivity.this, voucherResult.resultMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 领取抵用券
     *
     * @param view 被点击的领取按钮
     */
    public void receiveVoucher(View view){
        // A null user name stands for no login, and the method stops before any request is sent.
        if (CookieUtil.getUserName(this) == null){
            Toast.makeText(this, "需要登录", Toast.LENGTH_SHORT).show();
            return;
        }
        UserVoucherPickQuery userVoucherPickQuery = new UserVoucherPickQuery();
        userVoucherPickQuery.voucherPlanId = voucherPlanId;

        UserVoucherPickRequest userVoucherPickRequest = new UserVoucherPickRequest(this);
        userVoucherPickRequest.setUserVoucherPickQuery(userVoucherPickQuery);
        // The clicked view is cast to Button and handed to the listener so the same button can be
        // updated once the claim succeeds; a view that is not a Button throws ClassCastException.
        getSpiceManager().execute(userVoucherPickRequest, "userVoucherPickRequest", DurationInMillis.ALWAYS_EXPIRED, new UserVoucherReceiveRequestListener((Button)view));
    }

    /**
     * 领取抵用券回调
     */
    private final class UserVoucherReceiveRequestListener implements RequestListener<CommonResult> {
        private Button button;

        public UserVoucherReceiveRequestListener(Button button) {
            this.button = button;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Util.handleNetworkError(GetVoucherActivity.this, e, true);
            Log.d(TAG, e.toString());
        }

        @Override
        public void onRequestSuccess(CommonResult commonResult) {
            Log.d(TAG, commonResult.toString());
            // Both branches toast the server's resultMsg; only code 0 also disables the button, so
            // it cannot send a second claim from this screen.
            if (commonResult.getResultCode() == 0) {
                //将按钮 设置为已领取
                button.setEnabled(false);
                button.setText("已领取");

                Toast.makeText(GetVoucherActivity.this, commonResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(GetVoucherActivity.this, commonResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
