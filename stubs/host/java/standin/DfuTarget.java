// Stand-in for the DFU target (a device in bootloader mode that can't be had here): a small working replacement for the
// tests under Robolectric, where a started JimmyDfuService does not run. Given the Intent the app started it with, it
// reads the firmware package the app chose, checks it is a DFU zip (manifest.json naming files that are in the zip), and
// reports the upload as Nordic's DfuBaseService does: BROADCAST_PROGRESS / BROADCAST_ERROR through LocalBroadcastManager,
// which the app's DfuServiceListenerHelper listener turns into onProgressChanged, onDfuCompleted or onError.
package standin;

/*
 * Use (main thread):
 *   Intent started = Shadows.shadowOf(app).getNextStartedService();   // from DfuServiceInitiator.start(...)
 *   DfuTarget.upload(app, started);            // connecting, starting, 0..100 % per part, disconnecting, completed
 *   DfuTarget.fail(app, started, DfuBaseService.ERROR_DEVICE_DISCONNECTED);   // or: connecting, then that error
 *   ShadowLooper.idleMainLooper();             // LocalBroadcastManager delivers on the main looper
 * A package that can't be opened gives ERROR_FILE_NOT_FOUND, one that is not such a zip ERROR_FILE_INVALID, as the
 * library reports them (before connecting).
 */

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class DfuTarget
{
  /** Bytes of image per data packet at the default MTU (23). */
  private static final int PACKET = 20;

  private DfuTarget()
  {
  }

  /** Plays a successful upload of the package the app chose; false when the package was refused (error sent). */
  public static boolean upload(Context context, Intent started)
  {
    return run(context, started, 0);
  }

  /** Plays an upload that fails with a DfuBaseService.ERROR_* code (masks included, e.g. ERROR_REMOTE_MASK | 5). */
  public static void fail(Context context, Intent started, int error)
  {
    run(context, started, error);
  }

  private static boolean run(Context context, Intent started, int error)
  {
    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
    String address = started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS);
    Uri uri = started.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI);
    List<Integer> parts;
    try
    {
      // Only a zip package is read, whatever file type the intent gives; DfuBaseService also
      // uploads a single HEX or BIN image.
      parts = imageSizes(context, uri);
    } catch (FileNotFoundException e)
    {
      sendError(lbm, address, DfuBaseService.ERROR_FILE_NOT_FOUND);
      return false;
    } catch (IOException | JSONException e)
    {
      sendError(lbm, address, DfuBaseService.ERROR_FILE_INVALID);
      return false;
    }

    sendProgress(lbm, address, DfuBaseService.PROGRESS_CONNECTING, 0, 0);
    if (error != 0)
    {
      sendError(lbm, address, error);
      return false;
    }
    sendProgress(lbm, address, DfuBaseService.PROGRESS_STARTING, 0, 0);
    // All progress broadcasts are sent at once, inside this call; DfuBaseService spreads them over
    // the transfer.
    for (int part = 1; part <= parts.size(); part++)
    {
      int size = parts.get(part - 1);
      int last = -1;
      for (int sent = 0; last < 100; sent = Math.min(sent + PACKET, size))
      {
        int percent = (int) (sent * 100L / size);
        if (percent != last)
        {
          sendProgress(lbm, address, percent, part, parts.size());
          last = percent;
        }
      }
    }
    sendProgress(lbm, address, DfuBaseService.PROGRESS_DISCONNECTING, parts.size(), parts.size());
    sendProgress(lbm, address, DfuBaseService.PROGRESS_COMPLETED, parts.size(), parts.size());
    return true;
  }

  /**
   * Sizes of the images the package's manifest names, one upload part each, system images (softdevice / bootloader)
   * before the application as the library sends them. Throws when the zip lacks the manifest or a file it names.
   */
  private static List<Integer> imageSizes(Context context, Uri uri) throws IOException, JSONException
  {
    if (uri == null)
    {
      throw new FileNotFoundException("no package in the intent");
    }
    Map<String, byte[]> files = new HashMap<>();
    try (InputStream in = context.getContentResolver().openInputStream(uri))
    {
      ZipInputStream zip = new ZipInputStream(in);
      for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n = zip.read(buf); n > 0; n = zip.read(buf))
        {
          out.write(buf, 0, n);
        }
        files.put(e.getName(), out.toByteArray());
      }
    }
    byte[] manifest = files.get("manifest.json");
    if (manifest == null)
    {
      throw new IOException("not a DFU zip: no manifest.json");
    }
    JSONObject images = new JSONObject(new String(manifest, StandardCharsets.UTF_8)).getJSONObject("manifest");
    List<Integer> sizes = new ArrayList<>();
    for (Iterator<String> it = images.keys(); it.hasNext(); )
    {
      String kind = it.next();
      JSONObject info = images.getJSONObject(kind);
      byte[] bin = files.get(info.getString("bin_file"));
      if (bin == null || bin.length == 0 || !files.containsKey(info.getString("dat_file")))
      {
        throw new IOException("package lacks a file its manifest names for " + kind);
      }
      sizes.add(kind.equals("application") ? sizes.size() : 0, bin.length);
    }
    if (sizes.isEmpty())
    {
      throw new IOException("manifest names no image");
    }
    return sizes;
  }

  private static void sendProgress(LocalBroadcastManager lbm, String address, int progress, int part, int parts)
  {
    // No speed extras: the listener's speed and average speed come out 0, where DfuBaseService
    // sends both with each progress broadcast.
    Intent i = new Intent(DfuBaseService.BROADCAST_PROGRESS);
    i.putExtra(DfuBaseService.EXTRA_DATA, progress);
    i.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address);
    i.putExtra(DfuBaseService.EXTRA_PART_CURRENT, part);
    i.putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, parts);
    lbm.sendBroadcast(i);
  }

  /** Splits the code into error and type the way DfuBaseService does before broadcasting it. */
  private static void sendError(LocalBroadcastManager lbm, String address, int error)
  {
    Intent i = new Intent(DfuBaseService.BROADCAST_ERROR);
    if ((error & DfuBaseService.ERROR_CONNECTION_MASK) > 0)
    {
      i.putExtra(DfuBaseService.EXTRA_DATA, error & ~DfuBaseService.ERROR_CONNECTION_MASK);
      i.putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_COMMUNICATION);
    } else if ((error & DfuBaseService.ERROR_CONNECTION_STATE_MASK) > 0)
    {
      i.putExtra(DfuBaseService.EXTRA_DATA, error & ~DfuBaseService.ERROR_CONNECTION_STATE_MASK);
      i.putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_COMMUNICATION_STATE);
    } else if ((error & DfuBaseService.ERROR_REMOTE_MASK) > 0)
    {
      i.putExtra(DfuBaseService.EXTRA_DATA, error & ~DfuBaseService.ERROR_REMOTE_MASK);
      i.putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_DFU_REMOTE);
    } else
    {
      i.putExtra(DfuBaseService.EXTRA_DATA, error);
      i.putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER);
    }
    i.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address);
    lbm.sendBroadcast(i);
  }
}
