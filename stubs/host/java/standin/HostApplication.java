// The host's part under Robolectric (robolectric.properties names it): the phone around the app. Before the app's
// own JimmyApplication.onCreate runs, it sets up what a phone has (the stand-ins of this folder, granted permissions)
// and creates the content providers the manifest declares, as Android does before Application.onCreate and
// Robolectric does not.
package standin;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.landario.jimmy.application.JimmyApplication;
import com.landario.jimmy.manager.AccountManager;

import org.robolectric.Robolectric;

public class HostApplication extends JimmyApplication
{
  @Override
  @SuppressWarnings("unchecked")
  public void onCreate()
  {
    Host.prepare(this);
    // Robolectric keeps the app's static fields from one test to the next: a new process holds no account in memory.
    AccountManager.clear();
    try
    {
      ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
      for (ProviderInfo info : providers)
      {
        Robolectric.setupContentProvider((Class) Class.forName(info.name), info.authority);
      }
    } catch (PackageManager.NameNotFoundException | ClassNotFoundException e)
    {
      throw new IllegalStateException(e);
    }
    super.onCreate();
  }
}
