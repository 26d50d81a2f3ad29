/*
 * Drives a signed-in user's settings page and checks each result both on screen and on the server.
 * Every test enters through settings(), which signs in, launches the app and taps the home
 * settings tile. The profile editor and the password page open inside that same activity, so their
 * views are looked up on it. Started intents are read in the order they were started, and server
 * state is read back with direct posts to the user API.
 */
package com.landario.jimmy.view.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.db.sp.SpAccount;
import com.landario.jimmy.view.privacy.PrivacyTermsActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode gives decoded bitmaps real pixels, which the photo test reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingJobsTest
{
  /** A signed-in user opens the settings from the home screen. */
  private static Activity settings(String email, String password) throws Exception
  {
    // The account is signed in before launch. The instanceof check makes a wrong screen fail here
    // rather than at a later findViewById.
    Start.signedIn(email, password);
    Start.launch();
    Activity home = Start.next();
    Start.click(home.findViewById(R.id.activity_home_setting_llv));
    Activity settings = Start.next();
    assertTrue(settings instanceof SettingActivity);
    return settings;
  }

  /**
   * Sets the text directly, with no key events. The id must name a TextView or a subclass such as
   * EditText.
   */
  private static void type(Activity a, int id, String text)
  {
    ((TextView) a.findViewById(id)).setText(text);
  }

  /**
   * Robolectric removes each intent as it returns it, so these calls must come in the same order
   * as the clicks that started the activities.
   */
  private static Intent nextIntent()
  {
    return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  private static JSONObject login(String email, String password) throws Exception
  {
    // The body is built as key=value pairs joined by plain concatenation, so the email and
    // password must not contain & or =.
    return new JSONObject(Start.post("/api/v3/user/login", "email=" + email + "&password=" + password));
  }

  @Test
  public void settingsPageShowsTheAccountOpensItsLinksAndLogsOut() throws Exception
  {
    Activity settings = settings("hal@x.example", "secret9");
    assertTrue(Start.visibleTexts(settings).containsAll(java.util.List.of("hal", "4.5.12 cn")));

    Start.click(settings.findViewById(R.id.fragment_setting_privacy_and_terms_llv));
    assertTrue(Start.next() instanceof PrivacyTermsActivity);

    Start.click(settings.findViewById(R.id.fragment_setting_feedback_llv));
    // Feedback starts a chooser rather than a mail app. The SEND intent travels inside it as
    // EXTRA_INTENT, addressed to the support mailbox.
    Intent chooser = nextIntent();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertArrayEquals(new String[] {"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

    Start.click(settings.findViewById(R.id.tv_delete_account));
    // The confirmation is the newest dialog, so it is taken from the end of the list. Its OK
    // button opens a mailto link with a subject query.
    Start.click(Start.visibleDialogs().get(Start.visibleDialogs().size() - 1).findViewById(R.id.tv_ok));
    Intent delete = nextIntent();
    assertEquals(Intent.ACTION_VIEW, delete.getAction());
    assertTrue(delete.getDataString().startsWith("mailto:support@vendor.example?subject="));

    Start.click(settings.findViewById(R.id.fragment_setting_account_logout_tv));
    Start.assertLoggedOut(settings);
  }

  @Test
  public void profileEditRenamesAndUploadsACroppedPhotoThatShows() throws Exception
  {
    Activity settings = settings("ivy@x.example", "secret10");
    Start.click(settings.findViewById(R.id.fragment_setting_account_edit_btn));
    assertEquals("ivy", ((TextView) settings.findViewById(R.id.fragment_profile_edit_user_name_et)).getText().toString());
    type(settings, R.id.fragment_profile_edit_user_name_et, "Ivy Lee");

    // The first tap asks for the storage permission; the user grants it and taps again.
    ShadowActivity shadow = Shadows.shadowOf(settings);
    // The first tap only requests the storage permission. The second tap, made after the grant,
    // starts the cropper for a result.
    Start.click(settings.findViewById(R.id.fragment_profile_edit_portrait_llv));
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Start.click(settings.findViewById(R.id.fragment_profile_edit_portrait_llv));

    // The cropper asks the system picker for an image: the user picks an 80x40 green picture.
    ShadowActivity.IntentForResult toCropper = shadow.getNextStartedActivityForResult();
    // The cropper is built from the intent the settings page started it with. setup() creates and
    // resumes it, and it then asks the picker for an image.
    Activity cropper = Robolectric.buildActivity(CropImageActivity.class, toCropper.intent).setup().get();
    ShadowActivity cropperShadow = Shadows.shadowOf(cropper);
    ShadowActivity.IntentForResult toPicker = cropperShadow.getNextStartedActivityForResult();
    File picked = new File(settings.getCacheDir(), "picked.png");
    Bitmap green = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
    green.eraseColor(Color.GREEN);
    try (FileOutputStream out = new FileOutputStream(picked))
    {
      green.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The 80x40 PNG is handed back as the picked file. The cropper then finishes with its own
    // result.
    cropperShadow.receiveResult(toPicker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    assertTrue(cropper.isFinishing());
    // The cropper's result code and intent go back to the settings page as the answer to its
    // request, as the system would deliver them.
    shadow.receiveResult(toCropper.intent, cropperShadow.getResultCode(), cropperShadow.getResultIntent());

    Start.click(settings.findViewById(R.id.fragment_profile_edit_save_llv));
    // Saving uploads the name and photo, then returns to the settings page. Waiting for its user
    // name view marks that switch.
    Start.waitFor(() -> settings.findViewById(R.id.fragment_setting_user_name_tv) != null);
    assertEquals("Ivy Lee", ((TextView) settings.findViewById(R.id.fragment_setting_user_name_tv)).getText().toString());
    JSONObject user = new JSONObject(Start.post("/api/v3/user/get", "token=" + SpAccount.get().getToken())).getJSONObject("user");
    assertEquals("Ivy Lee", user.getString("userName"));
    assertEquals(user.getString("photo"), SpAccount.get().getFbPhoto());

    // The settings page shows the uploaded photo, loaded from the server: the green picture cropped square.
    ImageView portrait = settings.findViewById(R.id.fragment_setting_portrait_img);
    // The photo loads asynchronously, so the test waits for a bitmap. Cropping 80x40 to a square
    // keeps the shorter side, giving 40x40.
    Start.waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 40);
    Bitmap shown = ((BitmapDrawable) portrait.getDrawable()).getBitmap();
    assertEquals(40, shown.getHeight());
    int pixel = shown.getPixel(20, 20);
    // The centre pixel is checked against bands rather than an exact value.
    assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60);
  }

  @Test
  public void changePasswordRefusesBadInputThenTheNewPasswordLogsIn() throws Exception
  {
    Activity settings = settings("jo@x.example", "secret11");
    Start.click(settings.findViewById(R.id.fragment_setting_account_edit_btn));
    Start.click(settings.findViewById(R.id.fragment_profile_edit_cgange_password_btn));
    TextView error = settings.findViewById(R.id.fragment_change_password_error_text_tv);

    type(settings, R.id.fragment_change_password_old_password_et, "secret11");
    type(settings, R.id.fragment_change_password_new_password_et, "short");
    type(settings, R.id.fragment_change_password_confirm_password_et, "short");
    Start.click(settings.findViewById(R.id.fragment_change_password_save_llv));
    // "short" has five characters, so it fails the length rule before the confirm field is
    // compared.
    assertEquals("Password must be 6 or more characters", error.getText().toString());

    type(settings, R.id.fragment_change_password_new_password_et, "newpass12");
    Start.click(settings.findViewById(R.id.fragment_change_password_save_llv));
    // The length now passes, but the confirm field still holds "short", so the mismatch message
    // shows.
    assertEquals("Incorrect input please check the confirm password.", error.getText().toString());

    type(settings, R.id.fragment_change_password_old_password_et, "wrongold");
    type(settings, R.id.fragment_change_password_confirm_password_et, "newpass12");
    Start.click(settings.findViewById(R.id.fragment_change_password_save_llv));
    // Both local checks pass this time. The wrong old password is refused with a toast instead of
    // the error line.
    assertEquals("Password error.", ShadowToast.getTextOfLatestToast());

    type(settings, R.id.fragment_change_password_old_password_et, "secret11");
    Start.click(settings.findViewById(R.id.fragment_change_password_save_llv));
    // Idling the main looper lets the success toast and the return to the settings page come
    // through.
    ShadowLooper.idleMainLooper();
    assertEquals("Your password has been reset successfully.", ShadowToast.getTextOfLatestToast());
    assertNotNull(settings.findViewById(R.id.fragment_setting_user_name_tv));

    // After the change, the old password gets an error code and the new one logs in.
    assertEquals(4040102, login("jo@x.example", "secret11").getInt("errcode"));
    assertTrue(login("jo@x.example", "newpass12").getBoolean("success"));
  }
}
