/*
 * Stand-in (billing) for the wallet SDK's payment activity, which is not available to this build.
 * It takes no payment. It keeps the configuration and transaction in SessionStore, asks for the
 * payer's email and mobile first when either is not valid (GetUserDetailsActivity), then:
 * for the wallet it shows the app's WalletSubscriptionFragment with a balance of 0, whose requests
 * all fail (WalletAPIs); for cards and netbanking it answers unpaid at once. The result goes back
 * as an MKTransactionResponse under "MK_EXT_TXN_RESP".
 */
package com.sellerix.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sellerix.sdk.lib.Transaction;
import com.sellerix.sdk.lib.TransactionConfiguration;
import com.sellerix.sdk.lib.User;
import com.sellerix.sdk.lib.payinstrument.PaymentInstrumentType;
import com.sellerix.sdk.lib.utils.Utils;
import com.sellerix.sdk.ui.data.SessionStore;
import com.sellerix.sdk.ui.frag.WalletSubscriptionFragment;

public class MobikwikSDK extends FragmentActivity {

    private static final int USER_DETAILS_REQUEST = 1;

    private Transaction mTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mk_activity_sdk);
        mTransaction = (Transaction) getIntent().getSerializableExtra("MK_EXT_TXN");
        if (savedInstanceState != null) {
            return;
        }
        SessionStore.getInstance(this).start((TransactionConfiguration) getIntent().getSerializableExtra("MK_EXT_TXN_CONFIG"), mTransaction);
        User user = mTransaction.getUser();
        if (!user.isEmailValid() || !user.isCellValid()) {
            Intent intent = new Intent(this, GetUserDetailsActivity.class);
            intent.putExtra("user", user);
            startActivityForResult(intent, USER_DETAILS_REQUEST);
        } else {
            startPayment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == USER_DETAILS_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                User user = (User) data.getSerializableExtra("user");
                mTransaction.getUser().setEmail(user.getEmail());
                mTransaction.getUser().setCell(user.getCell());
                startPayment();
            } else {
                Utils.sendResultBack(this, null, "43", "Cancelled by the user");
            }
        }
    }

    private void startPayment() {
        if (mTransaction.getPaymentInstrument() == PaymentInstrumentType.MK_WALLET) {
            WalletSubscriptionFragment fragment = new WalletSubscriptionFragment();
            Bundle args = new Bundle();
            args.putDouble("BALANCE", 0);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.payment_frame, fragment).commit();
        } else {
            Utils.sendResultBack(this, null, "1", "Card and netbanking payments are not available");
        }
    }

    @Override
    public void onBackPressed() {
        Utils.sendResultBack(this, null, "43", "Cancelled by the user");
    }
}
