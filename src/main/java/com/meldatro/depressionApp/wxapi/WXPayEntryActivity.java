/*
 * Inherits all WeChat Pay result handling from its base; adds nothing.
 */
package com.meldatro.depressionApp.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
