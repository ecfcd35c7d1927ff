/*
 * Runs the account screens end to end against the HomeServer that AppTest starts. The tests cover
 * sign-up, forgotten and changed passwords, login at start with a stored token, the drawer's About
 * us, the no-network screen, and the checks forms make before sending. Each test drives views by
 * id with type and click, and waitFor idles the main looper until the server's reply has been
 * handled. Tests that expect a form to be refused locally check that server.received() is still
 * empty.
 */
package com.lanvonor.homeautomation;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
    /**
     * An account that AppTest does not register, so sign-up can create it, while a forgot-password
     * request for it is refused.
     */
    private static final String NEW_USER = "bob@home.example";

    /**
     * Reads a view's current text; the EditTexts read here are TextViews too.
     */
    private static String text(CustomActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the email into the code request screen, then the mailed code into the next one. */
    private void requestAndTypeCode(CustomActivity activity, String email, Class<? extends OtpVerifierFragment> verifier) throws Exception {
        // One sequence serves sign-up and both password flows; only the verifier class waited for
        // differs. server.codeFor supplies the code the server issued for this email, so the
        // verification passes.
        type(activity, R.id.email_signUp, email);
        click(activity, R.id.next_signup);
        waitFor(() -> fragment(activity, verifier) != null);
        type(activity, R.id.otp_code, server.codeFor(email));
        click(activity, R.id.verify_otp);
    }

    private void fillSignup(CustomActivity activity, String password, String confirmation, boolean terms) {
        type(activity, R.id.password_signUp, password);
        type(activity, R.id.confirm_password_signUp, confirmation);
        ((CheckBox) activity.findViewById(R.id.chkIos)).setChecked(terms);
        // The click comes after all three inputs are set, so each fillSignup call is one full
        // submit with fresh values.
        click(activity, R.id.signUp);
    }

    @Test
    public void signUpThenLogIn() throws Exception {
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        // R.id.signUp here is the login screen's way into sign-up; in fillSignup the same id finds
        // the submit button of SignupFragment, since the lookup depends on which fragment is
        // showing.
        click(launcher, R.id.signUp);
        requestAndTypeCode(launcher, NEW_USER, OtpVerifierFragmentSignup.class);
        waitFor(() -> fragment(launcher, SignupFragment.class) != null);
        // The sign-up form comes already filled with the email the code went to, read back from
        // the preferences.
        assertEquals(NEW_USER, text(launcher, R.id.email_signUp));

        click(launcher, R.id.termsAndConditionsTV);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) terms.findViewById(R.id.popuptxt)).getText().toString().startsWith("Terms and Conditions"));
        terms.findViewById(R.id.okbtn).performClick();
        // The OK button has to dismiss the terms dialog.
        assertFalse(terms.isShowing());

        fillSignup(launcher, "newpass123", "newpass123", true);
        waitFor(() -> fragment(launcher, LoginFragment.class) != null);
        // A finished sign-up returns to login with this toast, and the server then holds the
        // chosen password.
        assertEquals("Your password is set, please sign in", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass123", server.passwordOf(NEW_USER));
    }

    @Test
    public void forgotPasswordMailsANewOne() throws Exception {
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        click(launcher, R.id.forgotPassword);
        // Forgot password uses the change-password code screens, but a verified code here ends at
        // login with a mailed password instead of the password form.
        requestAndTypeCode(launcher, USER, OtpVerifierFragmentChangePassword.class);
        waitFor(() -> fragment(launcher, LoginFragment.class) != null);
        assertEquals("A new password has been mailed to " + USER, ShadowToast.getTextOfLatestToast());
        // The server replaced the old password, so it no longer equals PASSWORD.
        assertFalse(PASSWORD.equals(server.passwordOf(USER)));
    }

    @Test
    public void changePasswordFromTheDrawer() throws Exception {
        MainActivity main = logIn();
        NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
        // performIdentifierAction goes through the menu's listener,
        // MainActivity.onNavigationItemSelected; idling the looper then runs the fragment
        // transaction it commits.
        navigation.getMenu().performIdentifierAction(R.id.nav_change_password, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        requestAndTypeCode(main, USER, OtpVerifierFragmentChangePassword.class);
        // Reached from the drawer, the verified code leads to the password form, unlike the
        // forgot-password path.
        waitFor(() -> fragment(main, SignupFragment.class) != null);
        fillSignup(main, "changed123", "changed123", true);
        waitFor(() -> fragment(main, LoginFragment.class) != null);
        assertEquals("changed123", server.passwordOf(USER));

        type(main, R.id.email, USER);
        type(main, R.id.loginPassword, "changed123");
        click(main, R.id.signIn);
        // A non-empty token in the preferences shows that the login with the new password
        // succeeded.
        waitFor(() -> new SharedPreferencesRepo(main).getToken().length() > 0);
    }

    @Test
    public void storedTokenLogsInAtStart() throws Exception {
        logIn();
        // restartApp clears the statics but keeps the preferences, so the email and token that
        // logIn saved survive, as they would across a process restart.
        restartApp();
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        // At start the launcher sends begin with the stored email and token; the server's answer
        // starts MainActivity and finishes the launcher.
        waitFor(launcher::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The JSON's key field names the message kind, and begin is the one NoNavigationActivity
        // builds at start.
        assertTrue(lastRequest().contains("\"key\":\"begin\""));
    }

    @Test
    public void aboutUsFromTheDrawer() {
        MainActivity main = launch(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about_us, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(text(main, R.id.aboutus).contains("AutomateEm is a user-friendly mobile App"));
    }

    @Test
    public void noInternetShowsItsScreen() {
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Utils.ensureConnectionSend shows NoInternetFragment instead of
        // sending, so the server receives nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(launcher, R.id.email, USER);
        type(launcher, R.id.loginPassword, PASSWORD);
        click(launcher, R.id.signIn);
        assertNotNull(fragment(launcher, NoInternetFragment.class));
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void loginChecksTheFieldsBeforeSending() {
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        click(launcher, R.id.signIn);
        // The fields are checked in order: user present, email format, then password. Each click
        // shows only the first check that fails.
        assertEquals("Please fill user", text(launcher, R.id.errorResponse));
        type(launcher, R.id.email, "not-an-email");
        click(launcher, R.id.signIn);
        assertEquals("Invalid email address", text(launcher, R.id.errorResponse));
        type(launcher, R.id.email, USER);
        click(launcher, R.id.signIn);
        assertEquals("Please fill password", text(launcher, R.id.errorResponse));
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void codeRequestsAreCheckedHereAndByTheServer() throws Exception {
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        click(launcher, R.id.signUp);
        click(launcher, R.id.next_signup);
        // The code request form checks the email locally the same way before anything goes out.
        assertEquals("Please enter Email address", text(launcher, R.id.errorResponse_signUp));
        type(launcher, R.id.email_signUp, "not-an-email");
        click(launcher, R.id.next_signup);
        assertEquals("Please enter a valid user address", text(launcher, R.id.errorResponse_signUp));
        assertTrue(server.received().isEmpty());

        type(launcher, R.id.email_signUp, USER);
        click(launcher, R.id.next_signup);
        waitFor(() -> text(launcher, R.id.errorResponse_signUp).length() > 0);
        // A well-formed email passes the local check; the server then refuses it because the
        // account exists, and its message lands in the same error view.
        assertEquals("An account with this email already exists", text(launcher, R.id.errorResponse_signUp));

        // Back returns to login, where forgot password opens the same email form, this time for
        // the change-password flow.
        launcher.onBackPressed();
        click(launcher, R.id.forgotPassword);
        type(launcher, R.id.email_signUp, NEW_USER);
        click(launcher, R.id.next_signup);
        waitFor(() -> text(launcher, R.id.errorResponse_signUp).length() > 0);
        // The change-password flow is refused for an email with no account, the opposite check to
        // sign-up.
        assertEquals("No account with this email", text(launcher, R.id.errorResponse_signUp));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        click(launcher, R.id.signUp);
        type(launcher, R.id.email_signUp, NEW_USER);
        click(launcher, R.id.next_signup);
        waitFor(() -> fragment(launcher, OtpVerifierFragmentSignup.class) != null);
        // The code typed here is not the one the server issued; the refusal reaches the screen
        // through OtpVerifierFragment.setErrorResponse.
        type(launcher, R.id.otp_code, "000");
        click(launcher, R.id.verify_otp);
        waitFor(() -> text(launcher, R.id.errorResponse_otp).length() > 0);
        assertEquals("The code is not the one we mailed", text(launcher, R.id.errorResponse_otp));
    }

    @Test
    public void signupChecksThePasswordsAndTheTerms() {
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        // SignupFragment is placed directly with commitNow, so its form exists without going
        // through the code steps.
        launcher.getSupportFragmentManager().beginTransaction()
                .replace(R.id.holder, new SignupFragment(), SignupFragment.class.getSimpleName()).commitNow();
        fillSignup(launcher, "short", "short", true);
        assertEquals("Password should atleast be 8 characters", text(launcher, R.id.errorResponse_signUp));
        fillSignup(launcher, "longenough", "short", true);
        // A short confirmation fails with the same length message, before the two passwords are
        // compared.
        assertEquals("Password should atleast be 8 characters", text(launcher, R.id.errorResponse_signUp));
        fillSignup(launcher, "longenough", "different1", true);
        assertEquals("passwords do not match", text(launcher, R.id.errorResponse_signUp));
        fillSignup(launcher, "longenough", "longenough", false);
        // Matching passwords still need the terms box checked.
        assertEquals("Check Terms And Conditions", text(launcher, R.id.errorResponse_signUp));
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void aStaleTokenAtStartStaysOnLogin() throws Exception {
        // The server does not know this token. begin is still sent at start, but the refusal
        // leaves the launcher on login and starts nothing.
        new SharedPreferencesRepo(BaseApplication.getContext()).putEmail(USER);
        new SharedPreferencesRepo(BaseApplication.getContext()).putToken("stale");
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        // waitForRequests also sleeps and idles, so the reply has been handled before the checks
        // below.
        waitForRequests(1);
        assertFalse(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertNotNull(fragment(launcher, LoginFragment.class));
    }
}
