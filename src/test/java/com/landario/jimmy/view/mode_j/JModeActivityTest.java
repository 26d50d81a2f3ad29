/*
 * Walks the J-mode weighing screen with the test scale. With no scale connected, the Devices
 * screen opens and closes once one is picked. The test then checks, in turn, the live weight, the
 * dual display with timer and flow, the timer and tare buttons, and the ounce unit. pour() and the
 * running m_grams total feed rising weights inside each wait condition, and later weights are set
 * relative to that total, so the steps must run in this order.
 */
package com.landario.jimmy.view.mode_j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.jimmy.R;
import com.landario.jimmy.Start;
import com.landario.jimmy.view.device.DevicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.JimmyScale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JModeActivityTest
{
  private final JimmyScale scale = Host.scale();
  /**
   * Running weight the test has put on the scale; later steps offset from it so the readings after
   * the resets come out as round values.
   */
  private double m_grams = 0;

  @Test
  public void withoutAScaleDevicesOpensThenLiveWeightTimerFlowAndControls() throws Exception
  {
    Start.signedIn("ann@example.com", "secret1");
    Start.launch();
    Start.next().findViewById(R.id.activity_home_j_mode_llv).performClick();
    JModeActivity jmode = (JModeActivity) Start.next();

    // no scale connected: the Devices screen opens, and closes once the scale is connected
    Activity[] opened = new Activity[1];
    // A one-slot array lets the lambda store the activity it took, since a captured local must
    // stay effectively final.
    Start.waitFor(() -> (opened[0] = Start.next()) != null);
    DevicesActivity devices = (DevicesActivity) opened[0];
    ListView list = devices.findViewById(R.id.activity_devices_list_lv);
    Start.waitFor(() -> list.getChildCount() > 0);
    list.performItemClick(list.getChildAt(0), 0, 0);
    Start.waitFor(() -> scale.isConnected() && devices.isFinishing());

    // weighing (T1): weight in grams, no time
    scale.setWeight(18.5);
    Start.waitFor(() -> text(jmode, R.id.fragment_jmode_espresso_weight_tv).equals("18.5"));
    assertEquals("g", text(jmode, R.id.fragment_jmode_espresso_unit_tv));
    assertEquals(jmode.getString(R.string.jimmy_state_weighing), text(jmode, R.id.fragment_jmode_espresso_sub_title_tv));
    assertEquals(View.INVISIBLE, jmode.findViewById(R.id.fragment_jmode_espresso_time_tv).getVisibility());

    // switch mode to T2: a pour runs the timer and shows the flow
    click(jmode, R.id.fragment_jmode_espresso_switch_img);
    Start.waitFor(() -> text(jmode, R.id.fragment_jmode_espresso_sub_title_tv).equals(jmode.getString(R.string.jimmy_state_dual_display)));
    m_grams = 18.5;
    // pour() always returns true, so each check of the condition first adds 0.1 g. Waiting
    // therefore keeps the pour going until flow shows and the timer reaches two seconds.
    Start.waitFor(() -> pour() && flow(jmode) > 0);
    Start.waitFor(() -> pour() && text(jmode, R.id.fragment_jmode_espresso_time_tv).equals("00'02''"));

    // timer: one tap resets the time, two reset time and weight
    click(jmode, R.id.fragment_jmode_espresso_timer_img);
    Start.waitFor(() -> scale.commands().contains("05 00") && text(jmode, R.id.fragment_jmode_espresso_time_tv).equals("00'00''"));
    // The weight still reads above the 18.5 g poured before, so the single tap left it untouched.
    assertTrue(Double.parseDouble(text(jmode, R.id.fragment_jmode_espresso_weight_tv)) > 18.5);
    click(jmode, R.id.fragment_jmode_espresso_timer_img);
    click(jmode, R.id.fragment_jmode_espresso_timer_img);
    Start.waitFor(() -> text(jmode, R.id.fragment_jmode_espresso_weight_tv).equals("0.0"));
    assertTrue(scale.commands().contains("06 00"));

    // tare, then the unit: ounces
    scale.setWeight(m_grams + 10);
    // After the double reset the reading is zeroed at m_grams, so adding 10 g reads 10.0.
    Start.waitFor(() -> text(jmode, R.id.fragment_jmode_espresso_weight_tv).equals("10.0"));
    click(jmode, R.id.fragment_jmode_espresso_tare_img);
    Start.waitFor(() -> text(jmode, R.id.fragment_jmode_espresso_weight_tv).equals("0.0"));
    // 28.3495 g is one ounce, so after the unit switch the tared reading is 1.000 oz.
    scale.setWeight(m_grams + 10 + 28.3495);
    click(jmode, R.id.fragment_jmode_espresso_state_unit_switcher_btn);
    Start.waitFor(() -> text(jmode, R.id.fragment_jmode_espresso_unit_tv).equals("oz"));
    Start.waitFor(() -> text(jmode, R.id.fragment_jmode_espresso_weight_tv).equals("1.000"));
    assertEquals("gram", text(jmode, R.id.fragment_jmode_espresso_state_unit_title_tv));

    click(jmode, R.id.fragment_login_step2_cancel_btn_llv);
    assertTrue(jmode.isFinishing());
  }

  /** Pours a little more (about 2 g/s): one step of a Start.waitFor. */
  private boolean pour()
  {
    m_grams += 0.1;
    scale.setWeight(m_grams);
    return true;
  }

  private static double flow(Activity activity)
  {
    String flow = text(activity, R.id.fragment_jmode_flow_rate_tv);
    // Empty text counts as no flow; otherwise the g/s suffix is stripped before parsing, e.g.
    // "1.8g/s" gives 1.8.
    return flow.isEmpty() ? 0 : Double.parseDouble(flow.replace("g/s", ""));
  }

  private static void click(Activity activity, int id)
  {
    activity.findViewById(id).performClick();
  }

  private static String text(Activity activity, int id)
  {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
