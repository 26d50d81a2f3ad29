/*
 * Checks, under Robolectric, what the app does when it starts with a stored sign-in. The launch
 * activity finishes at once and hands over to the home screen. That screen fetches the account
 * from the server and replaces the stored copy. If the server rejects the stored token, it instead
 * shows a session-expired alert whose confirm button signs the user out. Each test changes server
 * state through Start before launching, so the home screen's first request already sees the
 * change.
 */
package com.landario.jimmy.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.db.sp.SpAccount;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.model.ModelAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSyncTest
{
  @Test
  public void homeShowsTheTilesAndRefreshesTheStoredAccountFromTheServer() throws Exception
  {
    ModelAccount account = Start.signedIn("fay@x.example", "secret7");
    // Renamed on another phone since this one last logged in.
    Start.post("/api/v3/user/update", "{\"token\":\"" + account.getToken() + "\",\"update\":[{\"userName\":\"Fay Q\"}]}");

    // With a stored sign-in the launch activity does not stay, and the activity it started is
    // taken from Start.next.
    assertTrue(Start.launch().isFinishing());
    Activity home = Start.next();
    assertTrue(home instanceof HomeActivity);
    assertTrue(Start.visibleTexts(home).containsAll(java.util.List.of("Espresso", "Pour Over", "Training", "Scale", "Devices", "Settings")));
    // The refresh runs in the background, so this polls until the stored name changes rather than
    // reading it right after launch.
    Start.waitFor(() -> SpAccount.get().getUserName().equals("Fay Q"));
    assertEquals("Fay Q", AccountManager.getAccountModel().getUserName());
    // Only the profile is replaced; the token used for the request stays the stored one.
    assertEquals(account.getToken(), SpAccount.get().getToken());
    // No dialog may be left open once the refresh is done.
    Start.waitFor(() -> Start.visibleDialogs().isEmpty());
  }

  @Test
  public void anUnknownTokenEndsTheSessionAndReturnsToLogin() throws Exception
  {
    // The account is signed in first and then stored again with a token the server does not know,
    // so the next request from home fails.
    SpAccount.put(Start.signedIn("gil@x.example", "secret8").setToken("expired-token"));
    Start.launch();
    Activity home = Start.next();
    String expired = home.getString(R.string.login_session_expired);
    Start.waitFor(() -> Start.visibleTexts(home).contains(expired));
    AlertDialog dialog = null;
    for (Dialog d : Start.visibleDialogs())
    {
      // Keeps the last AlertDialog in the shown list, skipping any other kind of dialog.
      dialog = d instanceof AlertDialog ? (AlertDialog) d : dialog;
    }
    Start.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

    Start.assertLoggedOut(home);
  }
}
