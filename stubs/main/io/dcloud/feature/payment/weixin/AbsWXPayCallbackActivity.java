package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for the uni-app payment plug-in's WeChat callback: takes the result, reports it unpaid, closes. */
public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WXPay", "unpaid: " + getIntent().getExtras());
        finish();
    }
}
