package com.library.android_common.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimeCounterTest
{
  /**
   * The T-mode game pauses its count while the leave dialog shows and resumes it on "stay"; the progress
   * dialog adds time and sets a new listener on the same counter; counters are also built on HTTP threads.
   */
  @Test
  public void countsOnTheMainLooperThroughPauseResumeAddedTimeAndReplacement() throws Exception
  {
    List<String> events = new ArrayList<>();
    TimeCounter[] counter = new TimeCounter[1];
    // Built on another thread; every event must still come on the main looper, else it is marked
    // and the lists below differ.
    Thread pool = new Thread(() ->
    {
      counter[0] = new TimeCounter();
      counter[0].setOnCountingListener(3000, listener("a", events));
    });
    pool.start();
    pool.join();
    TimeCounter tc = counter[0];

    idle(0);
    idle(1000);
    tc.pause();
    idle(5000);
    // Paused still counts as counting.
    assertTrue(tc.isCounting());
    tc.start();
    idle(0);
    // Trace: 3000, 2000, pause (nothing in 5 s), 2000 again on start; 1000 added gives 3000 left,
    // so three more seconds: 2000, 1000, finish.
    tc.addTime(1000);
    idle(1000);
    idle(1000);
    idle(1000);
    assertEquals(List.of("a 3000", "a 2000", "a 2000", "a 2000", "a 1000", "a finish"), events);
    assertFalse(tc.isCounting());

    events.clear();
    tc.setOnCountingListener(2000, listener("b", events));
    idle(0);
    // The new listener replaces "b", which never gets a finish.
    tc.setOnCountingListener(1000, listener("c", events));
    idle(5000);
    assertEquals(List.of("b 2000", "c 1000", "c finish"), events);
  }

  private static void idle(long millis)
  {
    ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
  }

  /** Records each call, marked when it does not run on the main looper. */
  private static TimeCounter.OnCountingListener listener(String name, List<String> events)
  {
    return new TimeCounter.OnCountingListener()
    {
      @Override
      public void onTick(long millisUntilFinished)
      {
        events.add(name + " " + millisUntilFinished + where());
      }

      @Override
      public void onFinish()
      {
        events.add(name + " finish" + where());
      }
    };
  }

  private static String where()
  {
    return Looper.myLooper() == Looper.getMainLooper() ? "" : " (off the main looper)";
  }
}
