/*
 * Robolectric tests that drive the app's sign-up, login, Google sign-in, profile, credits,
 * share-code and token screens against the stub backend that TestSupport.backend() provides, then
 * check the views shown and the values left in the app's preferences. Each test builds its
 * activities through Robolectric, types into fields and clicks by view id with TestSupport's
 * helpers, and uses waitFor wherever an answer from the backend has to arrive first. The shared
 * counter NEXT makes every mobile number, email and device account unique, so accounts that
 * earlier tests registered on the backend never collide. Several assertions read the OTP the
 * backend last issued for a number, so a test can complete an OTP step without a real SMS.
 */
package in.prisatra.prisatra;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import in.prisatra.prisatra.Activities.Checkout;
import in.prisatra.prisatra.Activities.LoginActivity;
import in.prisatra.prisatra.Activities.LoginActivityNew;
import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Activities.OfferActivity;
import in.prisatra.prisatra.Activities.PrivacyPolicy;
import in.prisatra.prisatra.Activities.ShareActivity;
import in.prisatra.prisatra.Entities.MenuItem;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Utils.C;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import static in.prisatra.prisatra.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: signup with OTP, login, Google sign-in, profile and credits, anonymous use, share code. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Seeded from the clock modulo 100000, so separate runs start from different values against a
     * backend that may keep earlier accounts. Each mobile(), email() or Google account name takes
     * the next value: with NEXT at 4212, mobile() returns "8000004213".
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));
    /**
     * The Robolectric application, used as the Context for intents, the account manager and Volley
     * requests.
     */
    private Context app;

    @Before
    public void setUp() {
        // Makes sure the stub backend is up before each test, as the start host does for its run.
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    // ---- jobs

    @Test
    public void signupSendsAndResendsOtpRejectsAWrongOneAndShowsTheProfile() {
        // The CHECKOUT extra is false, so the screen opens in its sign-up panel rather than in the
        // cart flow.
        LoginActivityNew a = login(false);
        assertEquals("Signup", textOf(a, R.id.toolbar_title));
        String mobile = mobile();
        fillSignup(a, "Ravi Kumar", email(), "secret1", mobile);
        click(a, R.id.send_otp_button);
        // The resend link only appears once the backend has accepted the first OTP request, so
        // this wait also shows that the request succeeded.
        waitFor(() -> shown(a, R.id.resend_otp));
        assertTrue(shown(a, R.id.otp_text));
        assertFalse(shown(a, R.id.send_otp_button));
        // The backend records each OTP it issues per number, which lets the test read the code
        // that was "sent".
        String first = TestSupport.backend().lastOtp(mobile);
        assertNotNull(first);

        click(a, R.id.resend_otp);
        // The resend button is disabled while its request is in flight, so waiting for it to be
        // enabled again waits for the second OTP.
        waitFor(() -> a.findViewById(R.id.resend_otp).isEnabled());
        // The OTP is read again after the resend because the resend may have issued a new code.
        String otp = TestSupport.backend().lastOtp(mobile);

        // Picks a code that is certain to differ from the real one: if the real OTP is "1111" this
        // types "2222", otherwise "1111".
        type(a, R.id.otp_text, otp.equals("1111") ? "2222" : "1111");
        click(a, R.id.prisatra_signup_button);
        waitFor(() -> snackbar(a) != null);
        assertTrue(snackbar(a).contains("OTP"));
        assertTrue(shown(a, R.id.signup_layout));
        // A rejected OTP must not mark the user as signed up.
        assertFalse(prefs().getBoolean(C.SIGNUP_STATUS, false));

        type(a, R.id.otp_text, otp);
        click(a, R.id.prisatra_signup_button);
        // The profile panel with credits only appears after a successful sign-up.
        waitFor(() -> shown(a, R.id.credit_system_layout));
        assertEquals("Profile", textOf(a, R.id.toolbar_title));
        assertEquals("Ravi Kumar", textOf(a, R.id.user_profile_name));
        assertEquals(mobile, textOf(a, R.id.user_profile_number));
        // A newly created account starts with zero credit points.
        assertEquals("0", textOf(a, R.id.credit_points));
        assertTrue(prefs().getBoolean(C.SIGNUP_STATUS, false));
        assertNotNull(prefs().getString(C.AUTH_TOKEN, null));
        // Without CHECKOUT the activity stays open on the profile instead of finishing with a
        // result.
        assertFalse(a.isFinishing());
    }

    @Test
    public void signupFromTheCartReturnsToItAndCheckoutOpens() {
        // Starts MainActivity at a fixed location; one Masala Dosa at 80 from an outlet with no
        // minimum order is then put in the cart.
        MainActivity main = startMainAt(12.9725, 77.6070);
        main.onChangeInMenu(menuItem(), outlet(), 1);
        main.onCartClickedFromOutlets();
        idle();
        click(main, R.id.checkout_details_btn);
        // Checkout while signed out opens the sign-up screen that next() picks up from
        // MainActivity's started intents.
        LoginActivityNew a = next(main, LoginActivityNew.class);
        String mobile = mobile();
        fillSignup(a, "Meena Iyer", email(), "secret1", mobile);
        click(a, R.id.send_otp_button);
        waitFor(() -> shown(a, R.id.otp_text));
        type(a, R.id.otp_text, TestSupport.backend().lastOtp(mobile));
        click(a, R.id.prisatra_signup_button);
        // From the cart flow the sign-up screen finishes itself with RESULT_OK instead of showing
        // the profile.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Hands the finished activity's result back to MainActivity, which then starts Checkout
        // with the cart's one line and its total of 80.
        returnResult(a, main);
        Intent checkout = shadowOf(main).getNextStartedActivity();
        assertEquals(Checkout.class.getName(), checkout.getComponent().getClassName());
        assertEquals(1, ((java.util.List<?>) checkout.getSerializableExtra("order")).size());
        assertEquals(80f, checkout.getFloatExtra("grandOrderTotal", 0), 0.01);
    }

    @Test
    public void loginShowsTheServersMessageOnAWrongPasswordAndTheProfileOnTheRightOneAlsoAfterARecreate() {
        // recreate() destroys and rebuilds the activity before use, so login is checked on a
        // screen that has been through a configuration change.
        LoginActivityNew a = Robolectric.buildActivity(LoginActivityNew.class,
                new Intent(app, LoginActivityNew.class).putExtra("CHECKOUT", false)).setup().recreate().get();
        click(a, R.id.text_goto_login);
        assertEquals("Login", textOf(a, R.id.toolbar_title));
        type(a, R.id.prisatra_login_email, "asha@example.com");
        type(a, R.id.prisatra_login_password, "wrong-password");
        click(a, R.id.prisatra_login_button);
        waitFor(() -> snackbar(a) != null);
        // The snackbar shows the server's own error text exactly.
        assertEquals("Invalid email or password", snackbar(a));
        assertTrue(shown(a, R.id.login_layout));

        // The login succeeds, and the profile shows the address in lower case.
        type(a, R.id.prisatra_login_email, "Asha@Example.com"); // capitals are valid in an address
        type(a, R.id.prisatra_login_password, "asha1234");
        click(a, R.id.prisatra_login_button);
        waitFor(() -> shown(a, R.id.credit_system_layout));
        assertEquals("Asha Rao", textOf(a, R.id.user_profile_name));
        assertEquals("asha@example.com", textOf(a, R.id.user_profile_email));
        assertEquals("120", textOf(a, R.id.credit_points));
        // No message logged under the Crashlytics tag may contain the auth token that
        // TestSupport's token() returns.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().noneMatch(log -> log.msg.contains(token())));
    }

    @Test
    public void googleSignupWithTheDevicesAccountThenLogoutAndGoogleLoginOnTheSameScreen() {
        // Granting READ_CONTACTS up front and adding a "com.google" account lets Google sign-up
        // read the device account without the permission dialog.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.READ_CONTACTS);
        String account = "g" + NEXT.incrementAndGet() + "@gmail.example";
        shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));

        LoginActivityNew a = login(false);
        click(a, R.id.google_sign_up_button);
        idle();
        assertTrue(shown(a, R.id.google_confirmation_layout));
        // The confirmation panel is filled with the device account's address.
        assertEquals(account, textOf(a, R.id.google_signup_confirm_email_address));
        String mobile = mobile();
        type(a, R.id.google_signup_confirm_name, "Gita Rao");
        type(a, R.id.google_signup_confirm_phone_number, mobile);
        click(a, R.id.google_send_otp_button);
        waitFor(() -> shown(a, R.id.google_otp_text));
        type(a, R.id.google_otp_text, TestSupport.backend().lastOtp(mobile));
        click(a, R.id.google_confirm_sign_up_button);
        waitFor(() -> shown(a, R.id.signedin_layout));
        // After Google sign-up the stored username is the Google account address.
        assertEquals(account, prefs().getString("username", null));
        click(a, R.id.sign_out_button);
        assertTrue(shown(a, R.id.signup_layout));

        // After logout the same activity is reused, and Google login finds the account just
        // registered and shows its name.
        click(a, R.id.text_goto_login);
        click(a, R.id.google_login_button);
        waitFor(() -> shown(a, R.id.signedin_layout));
        assertEquals("Gita Rao", textOf(a, R.id.user_profile_name));
        assertTrue(prefs().getBoolean(C.SIGNUP_STATUS, false));
    }

    @Test
    public void profileShowsCreditsAndHistoryOpensTheCreditsPageAndLogoutShowsSignup() {
        // Signing in first stores credentials, so the screen opens directly on the profile.
        signIn("asha@example.com", "asha1234");
        LoginActivityNew a = login(false);
        assertEquals("Profile", textOf(a, R.id.toolbar_title));
        assertEquals("9876543210", textOf(a, R.id.user_profile_number));
        waitFor(() -> shown(a, R.id.credit_system_layout));
        assertEquals("120", textOf(a, R.id.credit_points));

        click(a, R.id.credit_points_history);
        assertTrue(shown(a, R.id.credits_history_view));
        assertFalse(shown(a, R.id.credit_how_to_btn));
        ListView history = (ListView) a.findViewById(R.id.credits_history_list);
        // The stub backend returns three history entries for this user, and the third (index 2) is
        // a debit of 30 points from an order.
        assertEquals(3, history.getAdapter().getCount());
        View debit = history.getAdapter().getView(2, null, history);
        assertEquals("- ", textOf(debit, R.id.credit_points_type));
        assertEquals("30", textOf(debit, R.id.credit_points));
        assertEquals("Order", textOf(debit, R.id.source_name));
        // A second click on the history button closes the list and shows the how-to button again.
        click(a, R.id.credit_points_history);
        assertTrue(shown(a, R.id.credit_how_to_btn));

        click(a, R.id.credit_how_to_btn);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), page.getComponent().getClassName());
        // The how-to button opens the PrivacyPolicy screen with the credits page path instead of a
        // separate screen.
        assertEquals("/prisatra_credits", page.getStringExtra("path"));

        click(a, R.id.sign_out_button);
        assertTrue(shown(a, R.id.signup_layout));
        assertFalse(shown(a, R.id.signedin_layout));
        // Logout clears the signed-up flag as well as switching panels.
        assertFalse(prefs().getBoolean(C.SIGNUP_STATUS, false));
    }

    @Test
    public void theFirstCallOfAFreshInstallRegistersTheDefaultUserAndLaterCallsSendItsToken() throws Exception {
        // No token is stored, as on a fresh install.
        assertNull(prefs().getString(C.AUTH_TOKEN, null));
        OfferActivity offers = Robolectric.buildActivity(OfferActivity.class).setup().get();
        // The offer list filling up shows that the first request went through after the default
        // user was registered on its behalf.
        waitFor(() -> ((ListView) offers.findViewById(R.id.offer_list)).getAdapter().getCount() > 0);
        String token = prefs().getString(C.AUTH_TOKEN, null);
        assertNotNull(token);
        assertTrue(prefs().getBoolean(C.API_REGISTERED, false));
        // The default registration stores the fixed username "twNone".
        assertEquals("twNone", prefs().getString("username", null));

        JSONObject account = call(C.BASE_URL + "/user/account");
        assertTrue(account.getBoolean("status"));
        assertEquals("twNone", account.getJSONObject("user").getString("username"));
        // A later call reuses the stored token unchanged instead of registering again.
        assertEquals(token, prefs().getString(C.AUTH_TOKEN, null));
    }

    @Test
    public void freeSnacksSignedOutOffersLoginAndSignedInSharesTheCode() throws Exception {
        ShareActivity out = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Signed out, the share screen asks the user to log in and hides the share button.
        assertTrue(textOf(out, R.id.share_message).startsWith("You should Login/Signup"));
        assertFalse(shown(out, R.id.share_button));
        click(out, R.id.login_button);
        Intent login = shadowOf(out).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), login.getComponent().getClassName());
        // Login from here is opened without the cart flow, and the share screen finishes itself.
        assertFalse(login.getBooleanExtra("CHECKOUT", true));
        assertTrue(out.isFinishing());

        signIn("asha@example.com", "asha1234");
        ShareActivity in = Robolectric.buildActivity(ShareActivity.class).setup().get();
        waitFor(() -> shown(in, R.id.data_view));
        assertEquals("ASHA50", textOf(in, R.id.share_code));
        assertFalse(textOf(in, R.id.share_message).isEmpty());
        click(in, R.id.share_button);
        // Sharing goes through a system chooser that wraps an ACTION_SEND intent whose text
        // carries the code.
        Intent chooser = shadowOf(in).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("ASHA50"));

        // The finally block makes the server reachable again even if an assertion fails, so later
        // tests are not affected.
        unreachableServer();
        try {
            ShareActivity off = Robolectric.buildActivity(ShareActivity.class).setup().get();
            waitFor(() -> shown(off, R.id.data_view));
            // When the backend cannot be reached, the data view still appears, with an error
            // message and the progress panel hidden.
            assertEquals("Could not get your share code. Please try again later.", textOf(off, R.id.share_message));
            assertFalse(shown(off, R.id.progress_bar_layout));
        } finally {
            reachableServer();
        }
    }

    @Test
    public void theOlderSignupScreenSignsUpWithEmailAndWithGoogle() {
        // The older LoginActivity is started with an empty intent.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        String email = email();
        type(a, R.id.prisatra_email, email);
        type(a, R.id.prisatra_password, "secret1");
        type(a, R.id.prisatra_mobile_number, mobile());
        click(a, R.id.prisatra_signup_button);
        // Like the cart flow, this screen finishes with RESULT_OK once sign-up succeeds.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(email, prefs().getString("username", null));
        assertTrue(prefs().getBoolean(C.SIGNUP_STATUS, false));

        // Clears the stored user so the Google sign-up starts as a signed-out device.
        prefs().edit().clear().commit();
        String account = "o" + NEXT.incrementAndGet() + "@gmail.example";
        shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        LoginActivity g = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        idle();
        // With a Google account on the device, this screen shows its confirm panel by itself once
        // idle, without a button click.
        assertTrue(shown(g, R.id.google_confirm_layout));
        assertEquals(account, textOf(g, R.id.google_email));
        type(g, R.id.google_mobile_number, mobile());
        click(g, R.id.google_confirm_sign_up_button);
        waitFor(g::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertEquals(account, prefs().getString("username", null));
    }

    // ---- rules

    @Test
    public void signupAndLoginChecksEachShowTheirMessageAndSendNothing() {
        LoginActivityNew a = login(false);
        // Each row holds name, email, password, mobile, OTP and the toast expected, and breaks one
        // rule: a 3-letter name, a 9-digit number, an email without a domain suffix, a 3-letter
        // password, or a 3-digit OTP.
        String[][] cases = {
                {"Ram", "ravi@example.com", "secret1", "9000000001", "1234", "Name should be more than 3 characters"},
                {"Ravi K", "ravi@example.com", "secret1", "900000000", "1234", "Invalid Mobile Number"},
                {"Ravi K", "Ravi@Example", "secret1", "9000000001", "1234", "Invalid Email"},
                {"Ravi K", "ravi@example.com", "abc", "9000000001", "1234", "Password should be more than 3 characters"},
                {"Ravi K", "ravi@example.com", "secret1", "9000000001", "123", "OTP is invalid"}};
        // All cases run on one activity, and fillSignup overwrites every field, so each row is
        // checked on its own values.
        for (String[] c : cases) {
            fillSignup(a, c[0], c[1], c[2], c[3]);
            type(a, R.id.otp_text, c[4]);
            click(a, R.id.prisatra_signup_button);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            assertTrue(shown(a, R.id.signup_layout));
        }
        // The send-OTP button checks the number itself: five digits are rejected before any
        // request.
        type(a, R.id.prisatra_signup_mobile_number, "12345");
        click(a, R.id.send_otp_button);
        assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());

        click(a, R.id.text_goto_login);
        type(a, R.id.prisatra_login_email, "asha@");
        type(a, R.id.prisatra_login_password, "asha1234");
        click(a, R.id.prisatra_login_button);
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        type(a, R.id.prisatra_login_email, "asha@example.com");
        type(a, R.id.prisatra_login_password, "abc");
        click(a, R.id.prisatra_login_button);
        assertEquals("Password should be more than 3 characters", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(a, R.id.login_layout));
        // The progress panel stays hidden, so no check started a request.
        assertFalse(shown(a, R.id.progress_bar_layout));
    }

    @Test
    public void googleSignInExplainsTheContactsPermissionAndFallsBackToTheSignedOutPanels() {
        LoginActivityNew a = login(false);
        click(a, R.id.google_sign_up_button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("You need to allow access to Contacts for us to get Accounts",
                shadowOf(dialog).getMessage().toString());
        // Declining the explanation dialog returns to the sign-up panel with no spinner.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown(a, R.id.signup_layout));
        assertFalse(shown(a, R.id.progress_bar_layout));

        click(a, R.id.google_sign_up_button);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the dialog leads to a system request for READ_CONTACTS; the denial is then
        // delivered to the activity directly.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shown(a, R.id.signup_layout));

        // Granted, but the device has no Google account: the signed-out panel comes back.
        a.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(shown(a, R.id.signup_layout));
        assertFalse(shown(a, R.id.google_confirmation_layout));

        // Cancel on the confirm panel goes back to the login panel it came from.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A fresh activity b is used, now with the permission granted and a Google account on the
        // device.
        shadowOf(AccountManager.get(app)).addAccount(new Account("c" + NEXT.incrementAndGet() + "@gmail.example", "com.google"));
        LoginActivityNew b = login(false);
        click(b, R.id.text_goto_login);
        click(b, R.id.google_sign_up_button);
        idle();
        assertTrue(shown(b, R.id.google_confirmation_layout));
        click(b, R.id.google_cancel_sign_up_button);
        assertTrue(shown(b, R.id.signup_layout));
        assertFalse(shown(b, R.id.google_confirmation_layout));
    }

    @Test
    public void theOlderScreensGoogleSignInComesBackWhenThePermissionIsCancelledOrDenied() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        idle();
        click(a, R.id.sign_up_button);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(shown(a, R.id.progress_bar_layout));
        assertTrue(shown(a, R.id.sign_up_button));

        click(a, R.id.sign_up_button);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        a.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(shown(a, R.id.progress_bar_layout));
        assertTrue(shown(a, R.id.prisatra_signup_layout));
    }

    @Test
    public void aStoredTokenIsSentAsItIsAndATokenWithoutTheRegisteredFlagIsReplaced() throws Exception {
        // With the registered flag set, the stored token is sent as the Authorization header as it
        // is.
        prefs().edit().putString(C.AUTH_TOKEN, "stored-token").putBoolean(C.API_REGISTERED, true).commit();
        Map<?, ?> headers = request().getHeaders();
        assertEquals("stored-token", headers.get("Authorization"));
        assertEquals("application/json", headers.get("Content-Type"));

        prefs().edit().putBoolean(C.API_REGISTERED, false).commit();
        // With the flag cleared, getHeaders fetches a new token before it returns, so it runs on
        // its own thread while the test thread waits in waitFor.
        ExecutorService thread = Executors.newSingleThreadExecutor();
        Future<Map> registered = thread.submit(() -> request().getHeaders());
        waitFor(registered::isDone);
        thread.shutdown();
        String fresh = (String) registered.get().get("Authorization");
        assertNotEquals("stored-token", fresh);
        // The new token replaces the stored one, and the flag is set again.
        assertEquals(fresh, prefs().getString(C.AUTH_TOKEN, null));
        assertTrue(prefs().getBoolean(C.API_REGISTERED, false));
    }

    @Test
    public void requestsSentAtOnceOnAFreshInstallAllGetAnswersAsOneUser() throws Exception {
        java.util.List<RequestFuture<JSONObject>> answers = new java.util.ArrayList<>();
        for (int i = 0; i < 6; i++) { // more than the queue's four network threads, each its own call
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            VolleyRequestQueue.getInstance(app).getRequestQueue().add(new CustomRequest(
                    com.android.volley.Request.Method.GET, C.BASE_URL + "/user/account?call=" + i, null, app, future, future));
            answers.add(future);
        }
        waitFor(() -> answers.stream().allMatch(RequestFuture::isDone));
        // Every answer carries the same user id, so the concurrent requests on a fresh install
        // shared a single registration.
        String user = answers.get(0).get().getJSONObject("user").getString("id");
        for (RequestFuture<JSONObject> answer : answers) {
            assertEquals(user, answer.get().getJSONObject("user").getString("id"));
        }
    }

    // ---- helpers

    private JSONObject call(String url) throws Exception {
        // The future is both the success and the error listener, so get() returns the JSON answer
        // or throws on a Volley error.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        VolleyRequestQueue.getInstance(app).getRequestQueue()
                .add(new CustomRequest(com.android.volley.Request.Method.GET, url, null, app, future, future));
        waitFor(future::isDone);
        return future.get();
    }

    /**
     * Has no listeners and is never queued; it exists only so its headers can be read.
     */
    private CustomRequest request() {
        return new CustomRequest(com.android.volley.Request.Method.GET, C.BASE_URL + "/user/account", null, app, null, null);
    }

    /**
     * The CHECKOUT extra chooses between the cart flow (true) and the plain account screen
     * (false).
     */
    private LoginActivityNew login(boolean checkout) {
        return Robolectric.buildActivity(LoginActivityNew.class,
                new Intent(app, LoginActivityNew.class).putExtra("CHECKOUT", checkout)).setup().get();
    }

    /**
     * One Masala Dosa at 80 with a selected amount of 1, so the cart holds a single unit worth 80.
     */
    static MenuItem menuItem() {
        MenuItem item = new com.google.gson.Gson().fromJson(
                "{\"id\":\"item-1\",\"name\":\"Masala Dosa\",\"price\":80,\"quantity\":10,\"available\":true,\"type\":\"Veg\"}",
                MenuItem.class);
        item.setmSelectedAmount(1);
        return item;
    }

    /**
     * An outlet whose minimum order total is 0, so one item is enough to check out.
     */
    static Outlet outlet() {
        return new com.google.gson.Gson().fromJson(
                "{\"_id\":{\"$oid\":\"outlet-1\"},\"name\":\"Dosa Corner\",\"type\":\"restaurant\",\"mPolicy\":{\"paymentPolicy\":{\"minOrderTotalAmount\":0}}}", Outlet.class);
    }

    private static String mobile() {
        return String.format("8%09d", NEXT.incrementAndGet());
    }

    private static String email() {
        return "user" + NEXT.incrementAndGet() + "@example.com";
    }

    /**
     * Fills the four sign-up fields, overwriting anything left from a previous case.
     */
    private static void fillSignup(Activity a, String name, String email, String password, String mobile) {
        type(a, R.id.prisatra_signup_name, name);
        type(a, R.id.prisatra_signup_email, email);
        type(a, R.id.prisatra_signup_password, password);
        type(a, R.id.prisatra_signup_mobile_number, mobile);
    }

    /**
     * Returns null when no snackbar view is on screen, which is what the waitFor conditions poll
     * on.
     */
    static String snackbar(Activity a) {
        TextView view = (TextView) a.findViewById(R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }
}
