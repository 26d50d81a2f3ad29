/*
 * Covers the privacy-consent dialog that the login screen shows on first launch. Its OK button
 * works only once the checkbox is ticked, and the consent is remembered, so a second launch skips
 * the dialog. Refusing and then pressing back finishes the activity without ever showing login
 * step one.
 */
package com.landario.jimmy.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest
{
  @Test
  public void consentIsAskedOnceThenLoginStep1Shows()
  {
    Activity first = Start.launch();
    assertTrue(first instanceof LoginActivity);
    Dialog consent = ShadowDialog.getLatestDialog();
    assertTrue(consent.isShowing());

    // OK with the box unticked must leave the dialog up.
    consent.findViewById(R.id.tv_ok).performClick();
    assertTrue("OK needs the box ticked", consent.isShowing());

    ((CheckBox) consent.findViewById(R.id.checkbox)).setChecked(true);
    consent.findViewById(R.id.tv_ok).performClick();
    // The dismissal and the showing of step one run on the main looper, so it is drained before
    // checking.
    ShadowLooper.idleMainLooper();
    assertFalse(consent.isShowing());
    assertNotNull(first.findViewById(R.id.fragment_login_step1_login_btn));

    Activity second = Start.launch();
    // The earlier consent is kept across launches, so no dialog is shown at all.
    assertEquals(0, Start.visibleDialogs().size());
    assertNotNull(second.findViewById(R.id.fragment_login_step1_login_btn));
  }

  @Test
  public void backFromTheRefusedConsentLeavesWithoutLoginStep1()
  {
    Activity first = Start.launch();
    // Cancel refuses consent, and back then leaves the screen.
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
    first.onBackPressed();
    ShadowLooper.idleMainLooper();
    assertTrue(first.isFinishing());
    // Step one's view never appeared, since consent was never given.
    assertNull(first.findViewById(R.id.fragment_login_step1_login_btn));
  }
}
