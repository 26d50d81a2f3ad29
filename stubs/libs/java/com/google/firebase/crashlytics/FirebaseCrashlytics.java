// Stand-in for Firebase Crashlytics (a crash-reporting service, not served by the registry): it keeps the
// user id the app reports and sends nothing anywhere.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics
{
  private static final FirebaseCrashlytics sm_instance = new FirebaseCrashlytics();

  private String m_sUserId = "";

  public static FirebaseCrashlytics getInstance()
  {
    return sm_instance;
  }

  public void setUserId(String sUserId)
  {
    m_sUserId = sUserId == null ? "" : sUserId;
  }
}
