/*
 * Drives three developer screens under Robolectric. Each screen is built straight from its class
 * and the main looper is drained, then its views are clicked and checked through Start's helpers
 * for visible texts, shown dialogs and text lookup. The pie chart is judged by drawing it into a
 * bitmap and counting pixels that are not transparent, so a fuller or solid pie gives a higher
 * count. The looper is idled after each click so that posted shows and dismissals have run before
 * the checks.
 */
package com.landario.jimmy._test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.github.mikephil.charting.charts.PieChart;
import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.comp.view.layout.RatingBarView;

import java.util.concurrent.TimeUnit;

/** The developer screens, opened as a developer opens them (by name): what each shows and what its buttons do. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DevScreensTest
{
  @Test
  public void developerScreensOpenAndTheirButtonsWork()
  {
    // _TestActivity: "Test UI 1" opens the item dialog, a tap on an item closes it; "Test UI 2" opens the confirm dialog.
    Activity test = open(_TestActivity.class);
    test.findViewById(R.id.btn_test_ui).performClick();
    // Running what the click posted makes sure the dialog is shown before its texts are read.
    ShadowLooper.idleMainLooper();
    assertTrue(Start.visibleTexts(test).containsAll(java.util.List.of("Auto power off", "2%(40g)(Selected)", "50%(1000g)", "CANCEL")));
    // Exactly one dialog is open at this point, so index 0 is the item dialog; the row is then
    // found by its text in that dialog's decor view.
    ViewGroup sheet = (ViewGroup) Start.visibleDialogs().get(0).getWindow().getDecorView();
    Start.find(sheet, "50%(1000g)").performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(Start.visibleDialogs().isEmpty());
    test.findViewById(R.id.btn_test_ui2).performClick();
    ShadowLooper.idleMainLooper();
    // The item dialog was dismissed above, so the first visible dialog is now the confirm dialog.
    AlertDialog confirm = (AlertDialog) Start.visibleDialogs().get(0);
    assertTrue(Start.visibleTexts(test).contains("Test UI 2"));
    assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("user@example"));
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(Start.visibleDialogs().isEmpty());

    // _TestPieChartActivity: the pie starts empty (0 of 100); "Show percentage" fills it 2 a second.
    Activity pie = open(_TestPieChartActivity.class);
    PieChart chart = pie.findViewById(R.id.mPieChart);
    assertEquals(2, chart.getData().getDataSet().getEntryCount());
    assertEquals(0, coloured(chart));
    pie.findViewById(R.id.btn_show_percentage).performClick();
    // Five seconds of looper time run in one step. The checks below expect the filled entry at 12
    // and the other at 88, which together keep the total of 100.
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    assertEquals(12f, chart.getData().getDataSet().getEntryForIndex(0).getY(), 0f);
    assertEquals(88f, chart.getData().getDataSet().getEntryForIndex(1).getY(), 0f);
    // This count of the ring is kept so it can be compared with the pie drawn after the hole is
    // switched off.
    int ring = coloured(chart);
    assertTrue(ring > 0);
    pie.findViewById(R.id.btn_show_type).performClick();
    assertFalse(chart.isDrawHoleEnabled());
    assertTrue(coloured(chart) > ring);

    // _testRatingBar: the pour screen with its row of five stars.
    Activity rating = open(_testRatingBar.class);
    // The stars view is looked up by its class through the whole decor tree, not by an id.
    RatingBarView stars = find(rating.getWindow().getDecorView(), RatingBarView.class);
    assertNotNull(stars);
    assertEquals(5, stars.getChildCount());
    // Index 4 is the fifth star, and a non-null drawable shows that the last star got its image.
    assertNotNull(((ImageView) stars.getChildAt(4)).getDrawable());
    // A width above zero shows the row was laid out during setup, not only inflated.
    assertTrue(stars.isShown() && stars.getWidth() > 0);
  }

  private static Activity open(Class<? extends Activity> screen)
  {
    // An explicit Intent opens the screen by its class. setup takes the activity through create,
    // start, resume and visible, and the looper then runs any work that was posted.
    Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    ShadowLooper.idleMainLooper();
    return activity;
  }

  /** The pixels of the chart, drawn alone, that are not transparent. */
  private static int coloured(View chart)
  {
    // The chart is drawn at its laid-out size; if its width or height were zero, createBitmap
    // would throw.
    Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
    chart.draw(new Canvas(bitmap));
    int count = 0;
    // Only every other pixel in each direction is sampled, which is a quarter of the area, so the
    // count is only for comparison. A pixel counts when its top 8 alpha bits are non-zero:
    // 0x00FFFFFF is skipped and 0x01000000 counts.
    for (int y = 0; y < bitmap.getHeight(); y += 2)
      for (int x = 0; x < bitmap.getWidth(); x += 2)
        if ((bitmap.getPixel(x, y) >>> 24) != 0)
          count++;
    return count;
  }

  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View view, Class<T> type)
  {
    // The view is checked before its children, depth first, so the first match in tree order is
    // returned, or null when there is none.
    if (type.isInstance(view))
      return (T) view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
    {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null)
        return found;
    }
    return null;
  }
}
