package com.landario.jimmy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
    File png = new File(System.getProperty("start.png", "target/start.png"));
    screenshot(activity, png);
    System.out.println("Screen: " + activity.getClass().getSimpleName() + ", picture: " + png.getAbsolutePath());
    for (String text : visibleTexts(activity))
    {
      System.out.println("  " + text);
    }
  }

  /** Starts the activity that answers the launcher intent, as the phone's launcher would. */
  public static Activity launch()
  {
    android.content.Context ctx = RuntimeEnvironment.getApplication();
    Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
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

  private static void collect(View view, List<String> texts)
  {
    if (view.getVisibility() != View.VISIBLE)
    {
      return;
    }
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
    layout(root, root.getWidth(), root.getHeight());
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    root.draw(canvas);
    for (Dialog dialog : visibleDialogs())
    {
      View decor = dialog.getWindow().getDecorView();
      layout(decor, decor.getWidth(), decor.getHeight());
      canvas.drawColor(0x99000000);
      canvas.save();
      canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
      decor.draw(canvas);
      canvas.restore();
    }
    png.getAbsoluteFile().getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png))
    {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static void layout(View view, int width, int height)
  {
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
  }
}
