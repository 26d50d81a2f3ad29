// The host's part under Robolectric, for the start command and the tests only: it plays the phone around
// the app (web API stand-in on this machine, the permissions the app asks for granted, Bluetooth on with the
// stand-in scale advertising).
package standin;

import android.Manifest;
import android.app.Application;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landario.jimmy.ble.JimmyManager;

import org.robolectric.Shadows;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;

public final class Host
{
  private static WebApiServer sm_api;
  private static JimmyScale sm_scale;

  private Host()
  {
  }

  /** Starts the web API stand-in once and points the app's API hosts at it (HttpDef reads jimmy.api.url). */
  public static synchronized WebApiServer api()
  {
    if (sm_api == null)
    {
      try
      {
        sm_api = WebApiServer.start();
      } catch (IOException e)
      {
        throw new UncheckedIOException(e);
      }
      System.setProperty("jimmy.api.url", sm_api.url());
    }
    return sm_api;
  }

  /** Called by HostApplication before the app's own onCreate. */
  public static void prepare(Application app)
  {
    api();
    Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA);
    sm_scale = JimmyScale.install();
    freshProcess(app);
  }

  /**
   * Robolectric runs every test in one JVM, so singletons outlive the app of the test that made them: the app's BLE
   * manager (still connected to an earlier scale) and the local broadcast bus (with the receivers of earlier
   * activities). Like a new process, each test starts with new ones.
   */
  private static void freshProcess(Application app)
  {
    JimmyManager.getJimmyManager(app, true);
    try
    {
      Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
      bus.setAccessible(true);
      bus.set(null, null);
    } catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** The stand-in scale of this run: Bluetooth is on and it advertises from the app's start. */
  public static JimmyScale scale()
  {
    return sm_scale;
  }
}
