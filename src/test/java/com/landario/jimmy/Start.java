package com.landario.jimmy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.landario.jimmy.db.sp.SpAccount;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.model.ModelAccount;
import com.landario.jimmy.view.device.DevicesActivity;
import com.landario.jimmy.view.login.LoginActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Host;
import tw.valsavo.lib.util.MemoryUtil;

/**
 * The start command (README): runs the app under Robolectric from the launcher activity that the
 * manifest declares, with the stand-ins of stubs/host, writes a PNG of the screen reached to
 * target/start.png and prints that screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start
{
  @Test
  public void start() throws Exception
  {
    Activity activity = launch();
    // Follows each started activity until none is left. The last one opened is the screen reached.
    for (Activity next = next(); next != null; next = next())
    {
      activity = next;
    }
    // The system property start.png overrides the output path.
    File png = new File(System.getProperty("start.png", "target/start.png"));
    screenshot(activity, png);
    System.out.println("Screen: " + activity.getClass().getSimpleName() + ", picture: " + png.getAbsolutePath());
    for (String text : visibleTexts(activity))
    {
      System.out.println("  " + text);
    }
  }

  /**
   * A user who signed up and logged in on an earlier run (through the web API stand-in) and accepted the
   * privacy terms: the next start goes to the home screen. Returns the stored account.
   */
  public static ModelAccount signedIn(String email, String password) throws Exception
  {
    // The name is the part before '@'. An email with no '@' makes substring(0, -1) throw.
    post("/api/v3/user/create", "name=" + email.substring(0, email.indexOf('@')) + "&email=" + email + "&password=" + password
        + "&password_confirmation=" + password);
    // Activation runs before the login request, as a user opens the mail before logging in.
    activate(email);
    ModelAccount account = ModelAccount.decodeEmailJSON(new JSONObject(post("/api/v3/user/login", "email=" + email + "&password=" + password)));
    SpAccount.put(account);
    // commit() writes synchronously, so the launch that follows already reads the accepted terms.
    RuntimeEnvironment.getApplication().getSharedPreferences(MemoryUtil.SHARED_SETTING, 0).edit()
        .putBoolean(LoginActivity.KEY_ACCEPT_PRIVACY, true).commit();
    return account;
  }

  /**
   * A signed-in user's way to a connected scale: the start, Home, the Devices tile, a tap on the stand-in scale.
   * Returns the home screen (the devices screen stays open behind it, as after a tap on its home tab).
   */
  public static Activity homeWithScale(String email) throws Exception
  {
    signedIn(email, "secret1");
    launch();
    Activity home = next();
    home.findViewById(R.id.activity_home_jimmy_devices_llv).performClick();
    DevicesActivity devices = (DevicesActivity) next();
    ListView list = devices.findViewById(R.id.activity_devices_list_lv);
    // Waits for the scan to list at least one device before tapping the first row.
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    // Both the Host scale and the screen have to report the connection before returning.
    waitFor(() -> Host.scale().isConnected() && devices.isConnected());
    return home;
  }

  /** After a logout: the screen left is finishing, no account is kept and the login screen (step 1) opens. */
  public static void assertLoggedOut(Activity left)
  {
    assertTrue(left.isFinishing());
    assertFalse(SpAccount.isAlreadyLogin());
    assertFalse(AccountManager.isLogin());
    Activity login = next();
    assertTrue(login instanceof LoginActivity);
    assertNotNull(login.findViewById(R.id.fragment_login_step1_login_btn));
  }

  /** Opens the link of the newest activation mail that the web API stand-in sent to the address, as its user does. */
  public static void activate(String email) throws Exception
  {
    // reduce keeps the last match, so the newest mail wins. orElseThrow fails when no activation
    // mail was sent.
    String mail = Host.api().sentMails().stream().filter(m -> m.startsWith("activation " + email + " ")).reduce((a, b) -> b).orElseThrow();
    // The link is the text after the last space. Opening and closing the stream is enough to send
    // the GET.
    new URL(mail.substring(mail.lastIndexOf(' ') + 1)).openStream().close();
  }

  /** A form POST to the web API stand-in, as a request made outside the app (another phone, an earlier run). */
  public static String post(String path, String form) throws Exception
  {
    HttpURLConnection conn = (HttpURLConnection) new URL(Host.api().url() + path).openConnection();
    // setDoOutput turns the request into a POST with the form as its body.
    conn.setDoOutput(true);
    conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
    // HttpURLConnection throws an IOException here on an error status, so a failed request fails
    // the caller.
    try (InputStream in = conn.getInputStream())
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * Runs the main looper, its clock going with the wall clock, until the condition holds, while the app's own
   * threads (HTTP requests, the scan pulse) go on; fails after 20 s.
   */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException
  {
    // 20000 ms of wall time is the deadline.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("condition not reached");
      }
      // Each pass advances the looper clock by 20 ms and then sleeps 20 ms, which keeps the looper
      // clock in step with the app's real threads.
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
  }

  /** Starts the activity that answers the launcher intent, as the phone's launcher would. */
  public static Activity launch()
  {
    android.content.Context ctx = RuntimeEnvironment.getApplication();
    Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    return open(intent);
  }

  /** Starts the app and accepts the privacy consent, as a first-time user does: returns the login screen (step 1). */
  public static Activity consented()
  {
    Activity login = launch();
    // The consent dialog is the latest one shown, because launch() has just run the first screen.
    Dialog consent = ShadowDialog.getLatestDialog();
    ((CheckBox) consent.findViewById(R.id.checkbox)).setChecked(true);
    click(consent.findViewById(R.id.tv_ok));
    return login;
  }

  /** Taps the view and lets the main looper run what the tap posted. */
  public static void click(View view)
  {
    view.performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Opens the activity that the app last started (as Android would), or returns null when it started none. */
  public static Activity next()
  {
    // getNextStartedActivity removes the intent it returns, so each start is opened only once.
    Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    return intent == null ? null : open(intent);
  }

  private static Activity open(Intent intent)
  {
    // setup() takes the activity through create, start, resume and visible before the looper runs
    // what they posted.
    Activity activity = Robolectric.buildActivity(launcherClass(intent), intent).setup().get();
    ShadowLooper.idleMainLooper();
    return activity;
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> launcherClass(Intent intent)
  {
    try
    {
      return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    } catch (ClassNotFoundException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** The texts of the shown TextViews of the activity and of the dialogs over it. */
  public static List<String> visibleTexts(Activity activity)
  {
    List<String> texts = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), texts);
    for (Dialog dialog : visibleDialogs())
    {
      collect(dialog.getWindow().getDecorView(), texts);
    }
    return texts;
  }

  public static List<Dialog> visibleDialogs()
  {
    List<Dialog> dialogs = new ArrayList<>();
    for (Dialog dialog : ShadowDialog.getShownDialogs())
    {
      if (dialog.isShowing())
      {
        dialogs.add(dialog);
      }
    }
    return dialogs;
  }

  /** The first text view under the view whose text is the given one, or null. */
  public static View find(View view, String text)
  {
    // Depth-first, checking the view itself before its children, so the first match in drawing
    // order wins.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
    {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
    {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  private static void collect(View view, List<String> texts)
  {
    // A view that is not visible is skipped along with everything under it.
    if (view.getVisibility() != View.VISIBLE)
    {
      return;
    }
    // Empty texts are left out.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0)
    {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup)
    {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++)
      {
        collect(group.getChildAt(i), texts);
      }
    }
  }

  /** Draws the activity's window and, dimmed behind them, the dialogs shown over it. */
  public static void screenshot(Activity activity, File png) throws Exception
  {
    View root = activity.getWindow().getDecorView();
    // The window is measured and laid out again at its current size before drawing.
    layout(root, root.getWidth(), root.getHeight());
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // The white fill makes transparent areas come out white in the PNG.
    canvas.drawColor(Color.WHITE);
    root.draw(canvas);
    for (Dialog dialog : visibleDialogs())
    {
      View decor = dialog.getWindow().getDecorView();
      layout(decor, decor.getWidth(), decor.getHeight());
      // 0x99000000 is black at alpha 153/255, about 60%. It is drawn once per dialog, so stacked
      // dialogs darken the screen further.
      canvas.drawColor(0x99000000);
      canvas.save();
      // Centres the dialog, e.g. root 720 px and dialog 600 px wide give an x offset of 60.
      canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
      decor.draw(canvas);
      canvas.restore();
    }
    // getAbsoluteFile() gives a relative path such as "start.png" a parent directory to create.
    png.getAbsoluteFile().getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png))
    {
      // PNG is lossless, so the quality value 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static void layout(View view, int width, int height)
  {
    // EXACTLY forces the given size whatever the view asks for.
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
  }
}
