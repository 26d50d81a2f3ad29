/*
 * Checks the redirect screen in two cases. When the OTA app is absent, it shows an "App not found"
 * toast and starts nothing. Once a package with a matching exported main activity is installed, it
 * starts that activity in a new task.
 */
package com.landario.jimmy.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.landario.jimmy.cs.JimmyCs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest
{
  @Test
  public void opensTheOtaAppOrSaysItIsMissing()
  {
    Application app = RuntimeEnvironment.getApplication();
    Shadows.shadowOf(app).checkActivities(true);   // as a phone: no app, no activity to start

    Robolectric.buildActivity(RedirectActivity.class).setup();
    ShadowLooper.idleMainLooper();
    // With no activity able to resolve the intent, the screen's only visible result is this toast.
    assertEquals("App not found. ", ShadowToast.getTextOfLatestToast());
    assertNull(Shadows.shadowOf(app).getNextStartedActivity());

    // A package is registered whose exported main activity has the OTA package and activity names,
    // so the checked-activity lookup can resolve the intent.
    ComponentName ota = new ComponentName(JimmyCs.OTA_PACKAGE_PATH, JimmyCs.OTA_PACKAGE_PATH_MAIN_ACTIVITY);
    ActivityInfo main = new ActivityInfo();
    main.packageName = ota.getPackageName();
    main.name = ota.getClassName();
    main.exported = true;
    main.applicationInfo = new ApplicationInfo();
    main.applicationInfo.packageName = ota.getPackageName();
    PackageInfo otaApp = new PackageInfo();
    otaApp.packageName = ota.getPackageName();
    otaApp.applicationInfo = main.applicationInfo;
    otaApp.activities = new ActivityInfo[] {main};
    Shadows.shadowOf(app.getPackageManager()).installPackage(otaApp);
    // A second launch, made after the install, is expected to start the OTA activity.
    Robolectric.buildActivity(RedirectActivity.class).setup();
    Intent started = Shadows.shadowOf(app).getNextStartedActivity();
    assertEquals(ota, started.getComponent());
    // The whole flag word is compared, so any flag added beside NEW_TASK fails this check.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
  }
}
