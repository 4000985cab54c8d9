/*
 * Robolectric tests on a 360dp by 640dp screen open Checkout for a cart of two Masala Dosas and
 * one Plain Dosa from Dosa Corner, to be picked up now. Each online payment choice is followed
 * from the options dialog into the activity Checkout starts. returnResult hands that activity's
 * result back to Checkout. assertUnpaid then lets Checkout settle and checks three things: the
 * failure text shows, no further activity is started, and Checkout stays open. setUp signs in a
 * fixed user; tearDown makes the server reachable again after a test cut it off.
 */
package in.prisatra.prisatra;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.payu.india.Model.PaymentParams;
import com.payu.payuui.PayUBaseActivity;
import com.payu.payuui.PaymentsActivity;
import com.sellerix.sdk.GetUserDetailsActivity;
import com.sellerix.sdk.MobikwikSDK;
import com.sellerix.sdk.lib.MKTransactionResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.prisatra.prisatra.Activities.Checkout;
import in.prisatra.prisatra.Activities.MainActivity;

import static in.prisatra.prisatra.CheckoutFlow.*;
import static in.prisatra.prisatra.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying by card or wallet from Checkout (issue 6, items 8 and 9): the options the server allows,
 * and the PayU and wallet stand-ins, which never take a payment: Checkout says so and places no
 * order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PaymentTest {

    /**
     * Built fresh by setUp for each test; every test and helper acts on this Checkout.
     */
    private Checkout checkout;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        signIn("asha@example.com", "asha1234");
        MainActivity main = main();
        // 220 + 6% + 5% + 10 packing = 254.20, to be picked up now and eaten there
        checkout = checkout(main, cartWith(main, CUBBON, "Dosa Corner", "Masala Dosa", 2, "Plain Dosa", 1));
        pickupNow(checkout);
    }

    @After
    public void tearDown() {
        // The card-options test turns the server off, so restoring it here also covers that test
        // failing before it turns the server back on.
        reachableServer();
    }

    /** Pay online: the options dialog, once the server's options have arrived. */
    private Dialog options() {
        click(checkout, R.id.pay_by_card_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows its progress layout until the options answer, or an error, arrives, and
        // hides it afterwards.
        waitFor(() -> dialog.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        return dialog;
    }

    private static int shown(Dialog dialog, int id) {
        // Returns a visibility constant such as View.VISIBLE or View.GONE.
        return dialog.findViewById(id).getVisibility();
    }

    /** Checkout after a gateway answered: no order is placed, the failure is shown. */
    private void assertUnpaid(String message) {
        // Lets Checkout finish handling the returned result before anything is checked.
        settle();
        assertNotNull(findText(checkout, message));
        assertNull(shadowOf(checkout).getNextStartedActivity());
        assertTrue(!checkout.isFinishing());
    }

    @Test
    public void cardOptionsFollowTheServerRetryAfterNoConnectionAndClose() throws Exception {
        unreachableServer();
        Dialog dialog = options();
        // With no server, the dialog shows the network error; the refresh button asks again once
        // the server is back.
        assertEquals(View.VISIBLE, shown(dialog, R.id.network_error));
        reachableServer();
        dialog.findViewById(R.id.internet_refresh).performClick();
        waitFor(() -> shown(dialog, R.id.progress_layout) == View.GONE);
        assertEquals(View.GONE, shown(dialog, R.id.network_error));
        assertEquals(View.VISIBLE, shown(dialog, R.id.payU_payment));
        assertEquals(View.VISIBLE, shown(dialog, R.id.zaakpay_payment));
        assertEquals(View.VISIBLE, shown(dialog, R.id.zaakpay_netbanking));
        assertEquals(View.VISIBLE, shown(dialog, R.id.mobikwik_wallet));
        assertEquals(View.VISIBLE, shown(dialog, R.id.payumoney_wallet));
        dialog.findViewById(R.id.close_button).performClick();
        settle();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void payUAndPayUMoneyGetTheServersHashAndAnswerUnpaid() throws Exception {
        options().findViewById(R.id.payU_payment).performClick();
        // The PayU screen starts only after the server's hash has arrived, so the test waits for
        // the start to be recorded.
        waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        PayUBaseActivity payU = next(checkout, PayUBaseActivity.class);
        PaymentParams params = (PaymentParams) payU.getIntent().getSerializableExtra("payment_params");
        // The amount goes to PayU as text with two decimals.
        assertEquals("254.20", params.getAmount());
        assertEquals(128, params.getHash().length()); // SHA-512 in hex, from /payu/payment/checksum
        returnResult(payU, checkout);
        assertUnpaid("Some unexpected error occurred, Please Re-try.");

        options().findViewById(R.id.payumoney_wallet).performClick();
        waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        PaymentsActivity payUMoney = next(checkout, PaymentsActivity.class);
        // The PayUMoney activity is already finishing right after it starts; its result still goes
        // back to Checkout.
        assertTrue(payUMoney.isFinishing());
        returnResult(payUMoney, checkout);
        assertUnpaid("Some unexpected error occurred, Please Re-try.");
    }

    @Test
    public void cardAndNetbankingRowsOpenTheWalletSdkWhichAnswersUnpaid() throws Exception {
        // All three rows lead to the wallet SDK; options() opens a fresh dialog on each pass.
        for (int row : new int[]{R.id.zaakpay_debit_card, R.id.zaakpay_credit_card, R.id.zaakpay_netbanking}) {
            options().findViewById(row).performClick();
            settle();
            MobikwikSDK sdk = next(checkout, MobikwikSDK.class);
            assertTrue(sdk.isFinishing());
            // The SDK's result intent carries its transaction response under MK_EXT_TXN_RESP.
            MKTransactionResponse response = (MKTransactionResponse) shadowOf(sdk).getResultIntent()
                    .getSerializableExtra("MK_EXT_TXN_RESP");
            assertEquals("254.20", response.amount);
            returnResult(sdk, checkout);
            assertUnpaid("This transaction failed, Please Re-try.");
        }
    }

    @Test
    public void walletShowsUserBalanceAndAmountCouponFailsAndConfirmReturnsUnpaid() throws Exception {
        options().findViewById(R.id.mobikwik_wallet).performClick();
        settle();
        MobikwikSDK sdk = next(checkout, MobikwikSDK.class);
        View wallet = sdk.findViewById(R.id.payment_frame);
        assertEquals("Dear asha@example.com,", textOf(wallet, R.id.walletUsr));
        assertEquals("Rs. 0.0", textOf(wallet, R.id.walletBalAmt));
        // The wallet screen writes the amount as 254.2, without the trailing zero that PayU and
        // the response keep.
        assertEquals("Rs. 254.2", textOf(wallet, R.id.walletPayAmt));

        click(wallet, R.id.checkbox_promocode);
        type(sdk, R.id.editText_promo, "WALLET10");
        click(sdk, R.id.btn_apply_promo);
        // Applying a promo code fails with this toast and leaves the payment screen open.
        assertEquals("The wallet service is not available", ShadowToast.getTextOfLatestToast());

        click(sdk, R.id.confPay);
        assertTrue(sdk.isFinishing());
        returnResult(sdk, checkout);
        assertUnpaid("This transaction failed, Please Re-try.");
    }

    @Test
    public void walletAsksForAValidMobileFirstAndGoesOnWithTheCorrectedUser() throws Exception {
        // With the mobile preference cleared, the wallet first asks for the user's details.
        prefs().edit().putString("mobile", "").commit();
        options().findViewById(R.id.mobikwik_wallet).performClick();
        settle();
        MobikwikSDK sdk = next(checkout, MobikwikSDK.class);
        GetUserDetailsActivity details = next(sdk, GetUserDetailsActivity.class);
        assertEquals("asha@example.com", textOf(details, R.id.editEmail));
        EditText phone = details.findViewById(R.id.editPhone);
        // Five digits are rejected with an error on the field, and the activity stays open; ten
        // digits are accepted with RESULT_OK.
        phone.setText("12345");
        click(details, R.id.btnGetDetailsOk);
        assertNotNull(phone.getError());
        assertTrue(!details.isFinishing());

        phone.setText("9876543210");
        click(details, R.id.btnGetDetailsOk);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The details result goes back to the SDK, which then greets the same user.
        returnResult(details, sdk);
        assertEquals("Dear asha@example.com,", textOf(sdk.findViewById(R.id.payment_frame), R.id.walletUsr));
    }
}
