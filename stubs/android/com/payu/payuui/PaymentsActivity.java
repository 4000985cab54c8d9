/*
 * Stand-in (billing) for PayU's payment page activity (used here for the PayUMoney wallet), which
 * is not available to this build. Like PayUBaseActivity it takes no payment and ends at once with
 * a failure "result".
 */
package com.payu.payuui;

public class PaymentsActivity extends PayUBaseActivity {
}
