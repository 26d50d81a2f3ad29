package com.landario.jimmy.view.mode_e;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.manager.AccountManager;
import com.landario.jimmy.view.mode_e.adapter.EModePageAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** What the E mode tests share: the way in, the phone's clock and frames, and taps on what the screen shows. */
final class EModeScreens
{
  /**
   * Shared by all tests of a class; sm_shown is the activity that run() draws and that failure
   * messages describe.
   */
  private static Activity sm_home;
  private static Activity sm_shown;
  private static ActivityController<EModeActivity> sm_controller;
  private static Canvas sm_canvas;

  private EModeScreens()
  {
  }

  /** A new user (signed up earlier), the stand-in scale connected, the espresso tile tapped: the espresso screen. */
  static EModeActivity open(String email) throws Exception
  {
    sm_home = Start.homeWithScale(email);
    return reopen();
  }

  /** Leaves the espresso screen shown (if any) and taps the espresso tile of the home screen again. */
  static EModeActivity reopen() throws Exception
  {
    // The home activity is never finished, because it is needed to tap the tile again.
    if (sm_shown != null && sm_shown != sm_home)
    {
      sm_shown.finish();
    }
    sm_home.findViewById(R.id.activity_home_e_mode_llv).performClick();
    // Robolectric only records the started intent; this builds the activity from that intent and
    // takes it through create, start and resume.
    sm_controller = Robolectric.buildActivity(EModeActivity.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    EModeActivity e = sm_controller.get();
    sm_shown = e;
    // A new activity gets a new canvas, sized to its own window on its first draw.
    sm_canvas = null;
    run(300);
    return e;
  }

  /** The user leaves for the home screen of the phone and comes back after a while. */
  static void awayAndBack() throws InterruptedException
  {
    // Goes through the full stop and restart callbacks, with a second of phone time between them.
    sm_controller.pause().stop();
    run(1000);
    sm_controller.restart().start().resume();
  }

  /**
   * Runs the phone for ms of its clock, close to the wall clock (the scale's frames and the app's timers and
   * threads go on), drawing the screen every 100 ms as the phone does (the pager moves on drawing).
   */
  static void run(long ms) throws InterruptedException
  {
    // Steps of 20 ms, rounded up: 300 gives 15 steps and 310 gives 16 steps (320 ms).
    for (long t = 0; t < ms; t += 20)
    {
      long start = System.currentTimeMillis();
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      // Draws at t = 0, 100, 200 ..., so every call draws at least once.
      if (t % 100 == 0)
      {
        draw();
      }
      // Sleeps the rest of each 20 ms so real threads get wall time; a step that overran is not
      // made up.
      long rest = 20 - (System.currentTimeMillis() - start);
      if (rest > 0)
      {
        Thread.sleep(rest);
      }
    }
  }

  interface Check
  {
    boolean holds() throws Exception;
  }

  /** Runs the phone until the condition holds; fails after 20 s. */
  static void until(Check condition) throws Exception
  {
    // A 20 s wall-clock limit. The condition is checked before each 100 ms of running, and
    // exceptions it throws pass straight through.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.holds())
    {
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("condition not reached; the screen shows " + Start.visibleTexts(sm_shown));
      }
      run(100);
    }
  }

  private static void draw()
  {
    View root = sm_shown.getWindow().getDecorView();
    if (sm_canvas == null)
    {
      // Bitmap.createBitmap throws when the window has not been laid out yet and has zero width or
      // height.
      sm_canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
    }
    root.draw(sm_canvas);
  }

  /** Taps the shown view with this text: in a dialog first, then on the screen. */
  static void tap(Activity activity, String text)
  {
    // Dialogs are searched first, so a dialog button wins over the same text on the screen
    // beneath.
    for (Dialog dialog : Start.visibleDialogs())
    {
      View view = find(dialog.getWindow().getDecorView(), text);
      if (view != null)
      {
        view.performClick();
        return;
      }
    }
    View view = find(activity.getWindow().getDecorView(), text);
    if (view == null)
    {
      throw new AssertionError("no \"" + text + "\" in " + Start.visibleTexts(activity));
    }
    view.performClick();
  }

  static View find(View view, String text)
  {
    // Views that are not VISIBLE, and everything inside them, are skipped.
    if (view.getVisibility() != View.VISIBLE)
    {
      return null;
    }
    // The whole text must match exactly, case included. The first match in depth-first child order
    // is returned.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
    {
      return view;
    }
    if (view instanceof ViewGroup)
    {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
      {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }

  /** The page the espresso recipe pager shows (null while the pager is not shown). */
  static View page(Activity activity)
  {
    ViewPager pager = activity.findViewById(R.id.fragment_emode_espresso_recipe_vp);
    // The pager's adapter must be an EModePageAdapter, or this cast throws.
    return pager == null ? null : ((EModePageAdapter) pager.getAdapter()).get(pager.getCurrentItem());
  }

  /** The list of the shown page (the pages' lists share one id), or null. */
  static RecyclerView list(Activity activity)
  {
    View page = page(activity);
    return page == null ? null : page.findViewById(R.id.fragment_espresso_recipe_list_rv);
  }

  /** The rows the shown page's list shows (-1 while it shows no list). */
  static int rows(Activity activity)
  {
    RecyclerView list = list(activity);
    // Counts only the rows laid out, not all of the adapter's items.
    return list == null ? -1 : list.getChildCount();
  }

  static String text(View parent, int id)
  {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /** A finger drags the row to the left across most of the list's width. */
  static void swipeLeft(View row)
  {
    View list = (View) row.getParent();
    long t = SystemClock.uptimeMillis();
    // Starts 20 px inside the right edge.
    float x = list.getWidth() - 20;
    float y = row.getY() + row.getHeight() / 2f;
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 10; i++)
    {
      // Ten moves, each a twelfth of the width; at 720 px wide the finger goes from 700 in steps
      // of 60, and is lifted at 100.
      list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 12f, y, 0));
    }
    // The finger is lifted 110 ms after it went down.
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - list.getWidth() * 10 / 12f, y, 0));
  }

  /** A request of the signed-in user to the web API stand-in from outside the app (an earlier run, another phone). */
  static JSONObject api(String path, String form) throws Exception
  {
    // Needs a signed-in account; the token is that of the account now in AccountManager.
    return new JSONObject(Start.post(path, "token=" + AccountManager.getAccountModel().getToken() + "&" + form));
  }

  static JSONArray result(String path, String form) throws Exception
  {
    return api(path, form).getJSONArray("result");
  }
}
