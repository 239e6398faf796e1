package com.brasaria.app.wxapi;

/**
 * The activity that WeChat opens with its answer to a payment.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
