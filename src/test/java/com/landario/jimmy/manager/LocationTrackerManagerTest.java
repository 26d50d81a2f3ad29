package com.landario.jimmy.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import com.landario.jimmy.Start;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;
import com.landario.jimmy.view.mode_p.PModeManager;

/** Where a record was made: the phone's location, taken when Home opens and kept up to date, goes up with the record. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocationTrackerManagerTest
{
  @Test
  public void recordUploadsCarryThePhonesLocation() throws Exception
  {
    LocationManager phone = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    ShadowLocationManager gps = Shadows.shadowOf(phone);
    // Set before launch so the location is already there when Home opens.
    gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(25.033, 121.565));
    String token = Start.signedIn("where@example.com", "secret1").getToken();
    Start.launch();
    // Moves on to Home, which takes the location.
    Start.next();

    // A record made now (as the pour-over brew uploads it at its end) carries the location Home took.
    assertEquals("25.033 121.565", uploadRecord(token));

    // The phone moves: the update reaches the app and the next record carries it.
    gps.simulateLocation(at(48.857, 2.352));
    // Delivers the simulated update on the main looper before the next upload.
    ShadowLooper.idleMainLooper();
    assertEquals("48.857 2.352", uploadRecord(token));
  }

  private static Location at(double latitude, double longitude)
  {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setTime(System.currentTimeMillis());
    return location;
  }

  /** Uploads a record through the app and returns the latitude and longitude the server holds for it. */
  private static String uploadRecord(String token) throws Exception
  {
    // A one-slot array, because the listener can only write to a captured final variable.
    ModelPModeRecord[] made = new ModelPModeRecord[1];
    PModeManager.createJRecord(new ModelPModeRecipe(), new PModeManager.OnCreateJRecordListener()
    {
      public void onStart()
      {
      }

      public void onFinish(ModelPModeRecord record)
      {
        made[0] = record;
      }

      public void onError()
      {
      }
    });
    Start.waitFor(() -> made[0] != null);
    // No mode filter is sent; the first entry of the result is taken as the record just made.
    JSONObject newest = new JSONObject(Start.post("/api/v1/jrecord/list/user", "token=" + token)).getJSONArray("result").getJSONObject(0);
    return newest.getDouble("latitude") + " " + newest.getDouble("longitude");
  }
}
