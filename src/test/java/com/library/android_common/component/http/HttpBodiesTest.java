/*
 * Sends one multipart form and one raw JSON body through the app's HTTP builders, then reads back
 * what the server stored. The form registers an account with a non-ASCII name and a binary photo;
 * the stored name, and the bytes fetched from the returned photo URL, must match what was sent.
 * After activation and login, a raw update renames the user with quotes in the name, and a
 * read-back confirms it.
 */
package com.library.android_common.component.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landario.jimmy.Start;
import com.landario.jimmy.enums.HttpDef;
import com.library.android_common.component.common.Pair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HttpBodiesTest
{
  /**
   * A multipart sign-up with a photo (HttpFormData, as SignUpFragment sends it) and a raw JSON rename
   * (HttpRaw, as ProfileEditFragment sends it) reach the web API stand-in whole: non-ASCII text and
   * binary file bytes unchanged.
   */
  @Test
  public void multipartAndRawJsonBodiesArriveAsSent() throws Exception
  {
    byte[] picture = new byte[3000];
    for (int i = 0; i < picture.length; i++)
    {
      // Since 7 and 256 share no factor, i*7 reaches every byte value over 3000 bytes. Every
      // thirteenth byte also gets a carriage return added; for example, index 0 becomes 13. Any
      // line-ending handling in the multipart body would show up as a mismatch.
      picture[i] = (byte) (i * 7 + (i % 13 == 0 ? '\r' : 0));
    }
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
    Files.write(photo.toPath(), picture);
    JSONObject[] reply = new JSONObject[1];

    HttpDef.REGISTER_ACCOUNT.init().form()
        .addFormData("name", "Zoë 咖啡")
        .addFormData("email", "bodies@example.com")
        .addFormData("password", "secret1")
        .addFormData("password_confirmation", "secret1")
        .addFormFileIf(true, "photo", photo)
        .request((response, jsObj) -> reply[0] = jsObj);
    // reply[0] is read right after request(), so the test depends on the callback having already
    // run.
    JSONObject user = reply[0].getJSONObject("user");
    assertEquals("Zoë 咖啡", user.getString("userName"));
    try (InputStream in = new URL(user.getString("photo")).openStream())
    {
      assertArrayEquals(picture, in.readAllBytes());
    }

    Start.activate("bodies@example.com");
    String token = new JSONObject(Start.post("/api/v3/user/login", "email=bodies@example.com&password=secret1")).getString("token");
    HttpDef.UPDATE_ACCOUNT.raw()
        .addRawObject("token", token)
        .addRawArray("update", Pair.of("userName", "Ann \"安\""))
        .request((response, jsObj) -> reply[0] = jsObj);
    assertTrue(reply[0].getBoolean("success"));
    JSONObject stored = new JSONObject(Start.post("/api/v3/user/get", "token=" + token)).getJSONObject("user");
    assertEquals("Ann \"安\"", stored.getString("userName"));
  }
}
