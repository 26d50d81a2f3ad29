/*
 * Drives the login screen under Robolectric through email login, sign-up, activation, password
 * reset and its error alerts. Server state is prepared with Start.post and Start.activate before
 * the screen is used. Sent mails are read back from Host.api().sentMails(). The private helpers
 * fill fields by view id and find the app's custom alert dialogs by their title text. waitForAlert
 * polls, because server answers arrive asynchronously.
 */
package com.landario.jimmy.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.db.sp.SpAccount;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.view.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest
{
  /**
   * Sets the text directly on the view, without key events, so only what the screen reads when a
   * button is clicked matters.
   */
  private static void type(Activity a, int id, String text)
  {
    ((TextView) a.findViewById(id)).setText(text);
  }

  private static String text(Activity a, int id)
  {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** The shown IOSAlertDialog with this title, or null. */
  private static Dialog alert(String title)
  {
    // Matches on the title view's text, so a dialog without that view is skipped, and the first
    // match in shown order wins.
    for (Dialog d : Start.visibleDialogs())
    {
      TextView t = d.findViewById(R.id.comp_alert_dialog_title);
      if (t != null && t.getText().toString().equals(title))
      {
        return d;
      }
    }
    return null;
  }

  private static Dialog waitForAlert(String title) throws InterruptedException
  {
    // The condition yields only a boolean, so the dialog is looked up a second time to return it.
    Start.waitFor(() -> alert(title) != null);
    return alert(title);
  }

  private static void logIn(Activity login, String email, String password)
  {
    // Expects the login form to be on screen already; findViewById would return null otherwise and
    // the cast call would throw.
    type(login, R.id.fragment_login_step2_email_et, email);
    type(login, R.id.fragment_login_step2_password_et, password);
    Start.click(login.findViewById(R.id.fragment_login_step2_login_btn));
  }

  private static void signUp(Activity login, String name, String email, String password, String confirmation)
  {
    // The four sign-up fields are filled in order, then the next button submits them.
    type(login, R.id.fragment_signup_name_et, name);
    type(login, R.id.fragment_signup_email_et, email);
    type(login, R.id.fragment_signup_password_et, password);
    type(login, R.id.fragment_signup_confirm_password_et, confirmation);
    Start.click(login.findViewById(R.id.fragment_signup_next_btn));
  }

  @Test
  public void emailLoginStoresTheAccountAndOpensHome() throws Exception
  {
    Start.post("/api/v3/user/create", "name=Ann&email=ann@x.example&password=secret1&password_confirmation=secret1");
    // The account is activated before the login, so the first attempt already succeeds.
    Start.activate("ann@x.example");
    Activity login = Start.consented();
    Start.click(login.findViewById(R.id.fragment_login_step1_login_btn));
    // The spaces around the address are part of the check: the stored email is compared without
    // them below.
    logIn(login, " ann@x.example ", "secret1");
    // Login ends by finishing the login activity, and the home screen is the next activity
    // started.
    Start.waitFor(login::isFinishing);
    assertTrue(Start.next() instanceof HomeActivity);
    assertEquals("Ann", SpAccount.get().getUserName());
    assertEquals("ann@x.example", AccountManager.getAccountModel().getEmail());
    assertTrue(SpAccount.isAlreadyLogin());
  }

  @Test
  public void signUpThenTheNewAccountLogsInOnceTheActivationMailsLinkIsOpened() throws Exception
  {
    Activity login = Start.consented();
    Start.click(login.findViewById(R.id.fragment_login_step1_create_btn));
    signUp(login, "Bea", "bea@x.example", "secret2", "secret2");
    // The toast appears right after the click, before any login is tried.
    assertEquals(login.getString(R.string.registeration_success_message), ShadowToast.getTextOfLatestToast());
    logIn(login, "bea@x.example", "secret2");
    // Not activated yet: the alert's second button sends the activation mail again.
    Start.click(waitForAlert(login.getString(R.string.account_not_activated)).findViewById(R.id.comp_alert_dialog_cancel));
    Start.click(waitForAlert(login.getString(R.string.account_email_resend_success)).findViewById(R.id.comp_alert_dialog_confirm));
    // Two activation mails: one from sign-up and one from the alert's resend button.
    assertEquals(2, Host.api().sentMails().stream().filter(m -> m.startsWith("activation bea@x.example ")).count());
    // An account that is not activated must keep the user on the login screen.
    assertFalse(login.isFinishing());
    Start.activate("bea@x.example");
    logIn(login, "bea@x.example", "secret2");
    Start.waitFor(login::isFinishing);
    assertTrue(Start.next() instanceof HomeActivity);
    assertEquals("Bea", SpAccount.get().getUserName());
  }

  @Test
  public void forgotPasswordSendsTheResetMailFromHelperAndFromTheEmailUsedAlert() throws Exception
  {
    Start.post("/api/v3/user/create", "name=Cy&email=cy@x.example&password=secret3&password_confirmation=secret3");
    Activity login = Start.consented();
    Start.click(login.findViewById(R.id.fragment_login_step1_login_btn));
    // The forgot-password link opens the helper form, whose send button asks the server for the
    // reset mail.
    Start.click(login.findViewById(R.id.fragment_login_step2_forgot_password_tv));
    type(login, R.id.fragment_helper_email_et, "cy@x.example");
    Start.click(login.findViewById(R.id.fragment_helper_send_btn));
    // The info block only appears after the server answers, which is why this waits.
    Start.waitFor(() -> login.findViewById(R.id.fragment_helper_email_info_llv).isShown());
    assertEquals("cy@x.example", text(login, R.id.fragment_helper_display_email_tv));
    assertTrue(Host.api().sentMails().contains("reset-password cy@x.example"));
    Start.click(login.findViewById(R.id.fragment_helper_ok_btn));

    // Signing up again with that address: the "e-mail used" alert's second button resets its password.
    Start.click(login.findViewById(R.id.fragment_login_step1_create_btn));
    signUp(login, "Cy", "cy@x.example", "other44", "other44");
    // Signing up again with the same address is refused with the e-mail-used alert.
    Start.click(waitForAlert(login.getString(R.string.account_used)).findViewById(R.id.comp_alert_dialog_cancel));
    Dialog sent = waitForAlert(login.getString(R.string.account_reset_password_ok));
    assertTrue(Start.visibleTexts(login).contains(login.getString(R.string.account_change_password_msg, "cy@x.example")));
    // Two reset mails: one from the helper form and one from the alert.
    assertEquals(2, Host.api().sentMails().stream().filter("reset-password cy@x.example"::equals).count());
    Start.click(sent.findViewById(R.id.comp_alert_dialog_confirm));
    // Confirming the sent alert lands on the login form, step two.
    assertNotNull(login.findViewById(R.id.fragment_login_step2_login_btn));
  }

  @Test
  public void wrongInputIsRefusedAndEachErrorCodeShowsItsAlert() throws Exception
  {
    Start.post("/api/v3/user/create", "name=Ed&email=ed@x.example&password=secret5&password_confirmation=secret5");
    LoginActivity login = (LoginActivity) Start.consented();
    String invalid = login.getString(R.string.username_or_password_invalid);

    Start.click(login.findViewById(R.id.fragment_login_step1_login_btn));
    logIn(login, "", "secret5");
    // An empty email is reported before the password is looked at.
    assertEquals("Please enter your email.", text(login, R.id.fragment_login_step2_error_msg_tv));
    // A password of only a space counts as empty.
    logIn(login, "ed@x.example", " ");
    assertEquals("Please enter your password.", text(login, R.id.fragment_login_step2_error_msg_tv));

    logIn(login, "ed@x.example", "wrong55");   // 4040102
    Start.click(waitForAlert(invalid).findViewById(R.id.comp_alert_dialog_confirm));
    logIn(login, "nobody@x.example", "secret5");   // 4040101
    Start.click(waitForAlert(invalid).findViewById(R.id.comp_alert_dialog_confirm));
    // Each confirm closes its alert, so none is left after the second one.
    assertNull(alert(invalid));
    // The failed logins leave the form usable for another try.
    assertTrue(login.findViewById(R.id.fragment_login_step2_login_btn).isShown());

    // Sign-up: the confirmation is checked before anything is sent.
    Start.click(login.findViewById(R.id.fragment_login_step2_cancel_btn_llv));
    Start.click(login.findViewById(R.id.fragment_login_step1_create_btn));
    signUp(login, "Ed", "ed2@x.example", "secret5", "secret6");
    // Mismatched passwords stop at a toast, and the sign-up form stays.
    assertEquals(login.getString(R.string.password_confirm_not_match), ShadowToast.getTextOfLatestToast());
    assertNotNull(login.findViewById(R.id.fragment_signup_next_btn));

    // Codes the stand-in never answers: each shows its own alert; an unknown code shows none.
    int[] codes = {4090302, 4090300, 4040000};
    // A zero title marks a code that must show no dialog; the other entries are compared with
    // their alert's title.
    int[] titles = {R.string.account_registration_success, R.string.account_used, 0};
    for (int i = 0; i < codes.length; i++)
    {
      int before = Start.visibleDialogs().size();
      // The activity method is called directly, because the server never answers with these codes.
      login.showAlertViewWithErrorCode(codes[i], "ed@x.example");
      if (titles[i] == 0)
      {
        // For the unknown code the number of shown dialogs must not change.
        assertEquals(before, Start.visibleDialogs().size());
      }
      else
      {
        // Confirming each alert closes it before the next code is tried, so lookups by title see
        // only the new one.
        Start.click(alert(login.getString(titles[i])).findViewById(R.id.comp_alert_dialog_confirm));
      }
    }
  }
}
