// Stand-in for the Jimmy scale (a BLE device that can't be had here): a small working replacement for the start command
// and the tests under Robolectric. It puts a scale into Robolectric's Bluetooth shadows so that the app's own BLE code
// (JimmyBLEService, JimmyManager on the Nordic BleManager, the Nordic scanner compat) runs for real against it: it
// advertises to the LE scans, answers the GATT sequence of JimmyManager.initialize, acts on the commands, PIN and rename
// writes, and streams info frames (mode and unit, timer, weight) from a weight the run sets. Everything happens on the
// main looper, driven by Robolectric's clock (ShadowLooper.idleMainLooper(ms) / shadowOf(getMainLooper()).idleFor(...)).
package standin;

/*
 * Use (main thread, after Host.prepare(), which grants BLUETOOTH_SCAN / BLUETOOTH_CONNECT):
 *   JimmyScale scale = JimmyScale.install();  // Bluetooth adapter on; the scale advertises every 200 ms
 *   scale.setPassword("1234");                 // optional, before connecting: the advertised password flag is set
 *   scale.setBuilds(old, old);                 // optional, before connecting: firmware builds the scale reports
 *   scale.setName("DfuTarg");                  // optional, before connecting: the name it has and advertises
 *   ... the app scans (its results come in batches once a second) and connects ...
 *   scale.setWeight(18.5);                     // grams on the pan; frames go out every 200 ms while notifications are on
 *   scale.isConnected(), scale.lastCommand() ("07 00"), scale.commands(), scale.settings(), scale.beeps(),
 *   scale.name(), scale.password(), scale.dropLink()
 *
 * Advertising: address ADDRESS (even last digit = scale), name NAME (the BluetoothDevice name, and in the record),
 * record = flags AD (02 01 06), manufacturer AD (06 FF FF FF <address byte 5> <address byte 6> <password flag>), so
 * the password flag is raw byte 9 (1 = a PIN is set), then the complete local name AD. It stops while connected.
 *
 * GATT (built anew for every connection):
 *   06c31822 service: 1823 command (write), 1824 info (read, notify + CCCD), 1825 display MAC, 1826 scale MAC (6 bytes
 *     each, as in the address), 1827 display build, 1828 scale build (ASCII), 1829 PIN (write), 1830 settings (12 bytes)
 *   180F battery: 2A19 (read, notify + CCCD), one raw byte (219, 90 % in the app's table)
 *   1800 generic access: 2A00 device name (read, write)
 * Info frame (7 bytes): status (mode 1..6 = T1 T2 T3 E1 E2 E3 in bits 0-2, bit 3 = oz), timer in tenths of a second
 * (24 bit, little endian), weight (24 bit, little endian, two's complement; grams x10, or ounces x1000 in oz).
 * Timer: 0 in T1; in the other modes it starts when the net weight rises 0.5 g above where it was when the timer was
 * last reset (05, 06, mode switch) and then runs until the next reset.
 * Commands (1823, [opcode, argument]): 07 tare, 05 reset timer, 06 tare + reset timer, 04 next enabled mode
 * (T1 T2 T3 E1 E2 E3, skipping modes off in settings byte 11), 0B gram/oz, 13 beep, 1C power off (drops the link and
 * stops advertising), 1B settings back to default, 15 16 17 18 1A 20 23 29 store their argument in settings byte
 * 0 1 2 3 5 8 9 11; 0F (calibration) and 12 (back to normal mode) are only recorded.
 * PIN (1829, [op, PIN as little-endian int32]): 0 verify (a wrong PIN drops the link 100 ms later), 1 write, 2 erase.
 * Rename (2A00): the bytes become the name the device has and advertises; the phone learns it from the next
 * advertisement (BluetoothDevice.getName()), as a phone's Bluetooth stack does.
 * Link ends: dropLink() (status 8, link loss), power off and wrong PIN (status 19, peer terminated), the app's
 * disconnect(), and the app's close() (noticed within 200 ms, no callback, as on a phone).
 */

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class JimmyScale
{
  public static final String ADDRESS = "98:F9:C7:B0:00:02";
  public static final String DISPLAY_ADDRESS = "98:F9:C7:B0:00:03";
  public static final String NAME = "JIMMY-0002";
  /** Firmware builds reported by default: the pair to list as the current version in assets/update.json. */
  public static final String SCALE_BUILD = "20201106";
  public static final String DISPLAY_BUILD = "20201110";

  private static final UUID JIMMY_SERVICE = UUID.fromString("06c31822-8682-4744-9211-febc93e3bece");
  private static final UUID COMMAND = UUID.fromString("06c31823-8682-4744-9211-febc93e3bece");
  private static final UUID INFO = UUID.fromString("06c31824-8682-4744-9211-febc93e3bece");
  private static final UUID DISPLAY_MAC = UUID.fromString("06c31825-8682-4744-9211-febc93e3bece");
  private static final UUID SCALE_MAC = UUID.fromString("06c31826-8682-4744-9211-febc93e3bece");
  private static final UUID DISPLAY_BUILD_CHAR = UUID.fromString("06c31827-8682-4744-9211-febc93e3bece");
  private static final UUID SCALE_BUILD_CHAR = UUID.fromString("06c31828-8682-4744-9211-febc93e3bece");
  private static final UUID PASSWORD = UUID.fromString("06c31829-8682-4744-9211-febc93e3bece");
  private static final UUID SETTINGS = UUID.fromString("06c31830-8682-4744-9211-febc93e3bece");
  private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
  private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
  private static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
  private static final UUID DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
  private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  private static final long PERIOD_MS = 200;
  private static final long CONNECT_DELAY_MS = 50;
  private static final long DROP_DELAY_MS = 100;
  private static final int STATUS_LINK_LOSS = 8;
  private static final int STATUS_PEER_TERMINATED = 19;
  private static final double GRAMS_PER_OZ = 28.3495;
  private static final int BATTERY_RAW = 219;
  private static final byte[] DEFAULT_SETTINGS = {2, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0x3F};
  // opcode -> settings byte it stores its argument in (-1: not a setting)
  private static final int[] SETTING_INDEX = new int[0x2A];

  static
  {
    Arrays.fill(SETTING_INDEX, -1);
    SETTING_INDEX[0x15] = 0;
    SETTING_INDEX[0x16] = 1;
    SETTING_INDEX[0x17] = 2;
    SETTING_INDEX[0x18] = 3;
    SETTING_INDEX[0x1A] = 5;
    SETTING_INDEX[0x20] = 8;
    SETTING_INDEX[0x23] = 9;
    SETTING_INDEX[0x29] = 11;
  }

  private static JimmyScale sm_scale;

  private final Handler m_handler = new Handler(Looper.getMainLooper());
  private final BluetoothDevice m_device;
  private String m_name = NAME;
  private int m_pin = -1;
  private String m_scaleBuild = SCALE_BUILD;
  private String m_displayBuild = DISPLAY_BUILD;
  private final byte[] m_settings = DEFAULT_SETTINGS.clone();
  private int m_mode = 1;
  private boolean m_oz = false;
  private double m_gross = 0;
  private double m_tare = 0;
  private long m_timerStart = -1;
  private double m_timerFrom = 0;
  private int m_beeps = 0;
  private boolean m_poweredOff = false;
  private final List<String> m_commands = new ArrayList<>();
  private Link m_link;

  private final Runnable m_loop = new Runnable()
  {
    @Override
    public void run()
    {
      if (m_link != null && Shadows.shadowOf(m_link.m_gatt).isClosed())
      {
        m_link = null;
      }
      if (m_link == null)
      {
        if (!m_poweredOff)
        {
          advertise();
        }
      } else if (m_link.m_up)
      {
        startTimerOnPour();
        m_link.sendInfo();
      }
      m_handler.postDelayed(this, PERIOD_MS);
    }
  };

  private JimmyScale()
  {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    Shadows.shadowOf(adapter).setEnabled(true);
    m_device = adapter.getRemoteDevice(ADDRESS);
    Shadows.shadowOf(m_device).setName(m_name);
    Shadows.shadowOf(m_device).setGattConnectionInterceptor(this::onNewGatt);
  }

  /** Switches Bluetooth on and puts a fresh scale (default state) into the shadows; it starts advertising. */
  public static JimmyScale install()
  {
    if (sm_scale != null)
    {
      sm_scale.m_handler.removeCallbacks(sm_scale.m_loop);
    }
    sm_scale = new JimmyScale();
    sm_scale.m_handler.post(sm_scale.m_loop);
    return sm_scale;
  }

  /** PIN of up to 4 digits the scale asks for, or null / "" for none. */
  public void setPassword(String pin)
  {
    m_pin = (pin == null || pin.isEmpty()) ? -1 : Integer.parseInt(pin);
  }

  /** Firmware builds reported on the next connection (e.g. an old or unknown pair). */
  public void setBuilds(String scaleBuild, String displayBuild)
  {
    m_scaleBuild = scaleBuild;
    m_displayBuild = displayBuild;
  }

  /** Name the scale has and advertises, e.g. "DfuTarg" for a scale that stopped in its bootloader (DFU mode). */
  public void setName(String name)
  {
    m_name = name;
    Shadows.shadowOf(m_device).setName(name);
  }

  /** Grams on the pan (before tare). */
  public void setWeight(double grams)
  {
    m_gross = grams;
    startTimerOnPour();
  }

  public boolean isConnected()
  {
    return m_link != null && m_link.m_up;
  }

  /** Commands written to 1823, oldest first, as hex bytes, e.g. "07 00". */
  public List<String> commands()
  {
    return new ArrayList<>(m_commands);
  }

  public String lastCommand()
  {
    return m_commands.isEmpty() ? null : m_commands.get(m_commands.size() - 1);
  }

  /** The 12 bytes of the settings characteristic 1830. */
  public byte[] settings()
  {
    return m_settings.clone();
  }

  public int beeps()
  {
    return m_beeps;
  }

  public String name()
  {
    return m_name;
  }

  /** The PIN now set (as the number the app sent, e.g. "1234"), or null. */
  public String password()
  {
    return m_pin < 0 ? null : String.valueOf(m_pin);
  }

  /** Link loss (the scale goes out of range): the app sees a disconnection with status 8. */
  public void dropLink()
  {
    if (m_link != null)
    {
      m_link.drop(STATUS_LINK_LOSS);
    }
  }

  private void onNewGatt(BluetoothGatt gatt)
  {
    // A connect to a scale that is off or already linked is never answered; a phone's stack would
    // end the attempt with an error after a timeout.
    if (m_poweredOff || m_link != null)
    {
      return;
    }
    final Link link = new Link(gatt);
    m_link = link;
    m_handler.postDelayed(() ->
    {
      ShadowBluetoothGatt shadow = Shadows.shadowOf(gatt);
      if (m_link != link)
      {
        return;
      }
      if (shadow.isClosed())
      {
        m_link = null;
        return;
      }
      shadow.notifyConnection(ADDRESS);
    }, CONNECT_DELAY_MS);
  }

  private void advertise()
  {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    if (scanner == null)
    {
      return;
    }
    // a copy: the app starts and stops its scans on a thread of its own
    List<ShadowBluetoothLeScanner.ScanParams> scans = new ArrayList<>(Shadows.shadowOf(scanner).getActiveScans());
    // the phone learns the name from the advertisement
    Shadows.shadowOf(m_device).setName(m_name);
    // a legacy, connectable advertisement
    ScanResult result = new ScanResult(m_device, ScanRecord.parseFromBytes(scanRecord()), -55,
        SystemClock.elapsedRealtimeNanos());
    for (ShadowBluetoothLeScanner.ScanParams scan : scans)
    {
      ScanCallback callback = scan.scanCallback();
      if (callback != null && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result))))
      {
        // Each matching scan gets one onScanResult per advertisement, at a fixed RSSI of -55,
        // whatever its ScanSettings; Android delivers through onBatchScanResults to a scan that
        // set a report delay, when the chip batches.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
      }
    }
  }

  private byte[] scanRecord()
  {
    byte[] name = m_name.getBytes();
    byte[] mac = macBytes(ADDRESS);
    byte[] record = new byte[10 + 2 + name.length];
    record[0] = 2;
    record[1] = 0x01;
    record[2] = 0x06;
    record[3] = 6;
    record[4] = (byte) 0xFF;
    record[5] = (byte) 0xFF;
    record[6] = (byte) 0xFF;
    record[7] = mac[4];
    record[8] = mac[5];
    record[9] = (byte) (m_pin < 0 ? 0 : 1);
    record[10] = (byte) (name.length + 1);
    record[11] = 0x09;
    System.arraycopy(name, 0, record, 12, name.length);
    return record;
  }

  private static byte[] macBytes(String address)
  {
    String[] parts = address.split(":");
    byte[] bytes = new byte[parts.length];
    for (int i = 0; i < parts.length; i++)
    {
      bytes[i] = (byte) Integer.parseInt(parts[i], 16);
    }
    return bytes;
  }

  private double net()
  {
    return m_gross - m_tare;
  }

  private void resetTimer()
  {
    m_timerStart = -1;
    m_timerFrom = net();
  }

  private void startTimerOnPour()
  {
    if (m_mode != 1 && m_timerStart < 0 && net() >= m_timerFrom + 0.5)
    {
      m_timerStart = SystemClock.uptimeMillis();
    }
  }

  private byte[] infoFrame()
  {
    int tenths = m_timerStart < 0 ? 0 : (int) ((SystemClock.uptimeMillis() - m_timerStart) / 100);
    int weight = (int) Math.round(m_oz ? net() / GRAMS_PER_OZ * 1000 : net() * 10);
    return new byte[] {(byte) (m_mode | (m_oz ? 0x08 : 0)), (byte) tenths, (byte) (tenths >> 8), (byte) (tenths >> 16),
        (byte) weight, (byte) (weight >> 8), (byte) (weight >> 16)};
  }

  /** Returns true when the scale ends the link after this command. */
  private boolean onCommand(byte[] value)
  {
    StringBuilder hex = new StringBuilder();
    for (byte b : value)
    {
      hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b));
    }
    m_commands.add(hex.toString());
    int op = value[0] & 0xFF;
    int arg = value.length > 1 ? value[1] & 0xFF : 0;
    switch (op)
    {
      case 0x07:
        m_tare = m_gross;
        if (m_timerStart < 0)
        {
          m_timerFrom = 0;
        }
        break;
      case 0x05:
        resetTimer();
        break;
      case 0x06:
        m_tare = m_gross;
        resetTimer();
        break;
      case 0x04:
        do
        {
          m_mode = m_mode % 6 + 1;
        } while (m_mode != 1 && (m_settings[11] & (1 << (m_mode - 1))) == 0);
        resetTimer();
        break;
      case 0x0B:
        m_oz = !m_oz;
        break;
      case 0x13:
        m_beeps++;
        break;
      case 0x1C:
        m_poweredOff = true;
        return true;
      case 0x1B:
        System.arraycopy(DEFAULT_SETTINGS, 0, m_settings, 0, m_settings.length);
        break;
      default:
        if (op < SETTING_INDEX.length && SETTING_INDEX[op] >= 0)
        {
          m_settings[SETTING_INDEX[op]] = (byte) arg;
          // a mode switched off while in use falls back to T1
          if (op == 0x29 && m_mode != 1 && (arg & (1 << (m_mode - 1))) == 0)
          {
            m_mode = 1;
            resetTimer();
          }
        }
        break;
    }
    return false;
  }

  /** Returns true when the scale ends the link (wrong PIN). */
  private boolean onPassword(byte[] value)
  {
    int pin = (value[1] & 0xFF) | (value[2] & 0xFF) << 8 | (value[3] & 0xFF) << 16 | (value[4] & 0xFF) << 24;
    switch (value[0])
    {
      case 0:
        return m_pin >= 0 && pin != m_pin;
      case 1:
        m_pin = pin;
        break;
      case 2:
        m_pin = -1;
        break;
    }
    return false;
  }

  /**
   * One connection. It stands between the shadow BluetoothGatt and the app's callback (the Nordic BleManager's): the
   * shadow answers the app's GATT calls at once, inside the call; the scale acts on what was written and the answer
   * reaches the app later on the main looper, as it would from the radio.
   */
  private final class Link extends BluetoothGattCallback
  {
    private final BluetoothGatt m_gatt;
    private final BluetoothGattCallback m_app;
    private final BluetoothGattCharacteristic m_info;
    private final BluetoothGattCharacteristic m_settingsChar;
    private final BluetoothGattCharacteristic m_nameChar;
    private boolean m_up = false;
    private int m_dropStatus = BluetoothGatt.GATT_SUCCESS;

    Link(BluetoothGatt gatt)
    {
      m_gatt = gatt;
      ShadowBluetoothGatt shadow = Shadows.shadowOf(gatt);
      m_app = shadow.getGattCallback();
      shadow.setGattCallback(this);

      BluetoothGattService jimmy = new BluetoothGattService(JIMMY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
      jimmy.addCharacteristic(writable(COMMAND));
      m_info = readable(INFO, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
      m_info.addDescriptor(cccd());
      jimmy.addCharacteristic(m_info);
      jimmy.addCharacteristic(readable(DISPLAY_MAC, 0, macBytes(DISPLAY_ADDRESS)));
      jimmy.addCharacteristic(readable(SCALE_MAC, 0, macBytes(ADDRESS)));
      jimmy.addCharacteristic(readable(DISPLAY_BUILD_CHAR, 0, m_displayBuild.getBytes()));
      jimmy.addCharacteristic(readable(SCALE_BUILD_CHAR, 0, m_scaleBuild.getBytes()));
      jimmy.addCharacteristic(writable(PASSWORD));
      m_settingsChar = readable(SETTINGS, 0, null);
      jimmy.addCharacteristic(m_settingsChar);

      BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
      BluetoothGattCharacteristic level = readable(BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
          new byte[] {(byte) BATTERY_RAW});
      level.addDescriptor(cccd());
      battery.addCharacteristic(level);

      BluetoothGattService access = new BluetoothGattService(GENERIC_ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
      m_nameChar = new BluetoothGattCharacteristic(DEVICE_NAME,
          BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
          BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
      access.addCharacteristic(m_nameChar);

      shadow.addDiscoverableService(access);
      shadow.addDiscoverableService(jimmy);
      shadow.addDiscoverableService(battery);
      shadow.allowCharacteristicNotification(m_info);
      shadow.allowCharacteristicNotification(level);
      refresh();
    }

    private BluetoothGattCharacteristic readable(UUID uuid, int moreProperties, byte[] value)
    {
      BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
          BluetoothGattCharacteristic.PROPERTY_READ | moreProperties, BluetoothGattCharacteristic.PERMISSION_READ);
      characteristic.setValue(value);
      return characteristic;
    }

    private BluetoothGattCharacteristic writable(UUID uuid)
    {
      return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
          BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private BluetoothGattDescriptor cccd()
    {
      BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(CCCD,
          BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
      descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
      return descriptor;
    }

    /** The values the app reads follow the scale's state. */
    private void refresh()
    {
      m_info.setValue(infoFrame());
      m_settingsChar.setValue(m_settings.clone());
      m_nameChar.setValue(m_name.getBytes());
    }

    private void sendInfo()
    {
      refresh();
      byte[] cccd = m_info.getDescriptor(CCCD).getValue();
      if (cccd != null && cccd.length > 0 && (cccd[0] & 0x01) != 0)
      {
        m_app.onCharacteristicChanged(m_gatt, m_info, m_info.getValue());
      }
    }

    private void drop(int status)
    {
      m_dropStatus = status;
      Shadows.shadowOf(m_gatt).notifyDisconnection(ADDRESS);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
      int reported = status;
      if (newState == BluetoothProfile.STATE_CONNECTED)
      {
        m_up = true;
      } else if (newState == BluetoothProfile.STATE_DISCONNECTED)
      {
        m_up = false;
        if (m_link == this)
        {
          m_link = null;
        }
        reported = m_dropStatus;
      }
      final int answer = reported;
      m_handler.post(() -> m_app.onConnectionStateChange(gatt, answer, newState));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
      m_handler.post(() -> m_app.onServicesDiscovered(gatt, status));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
      m_handler.post(() -> m_app.onCharacteristicRead(gatt, characteristic, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
      byte[] value = characteristic.getValue();
      m_handler.post(() -> m_app.onCharacteristicWrite(gatt, characteristic, status));
      UUID uuid = characteristic.getUuid();
      boolean drop = false;
      if (uuid.equals(COMMAND) && value.length > 0)
      {
        drop = onCommand(value);
      } else if (uuid.equals(PASSWORD) && value.length == 5)
      {
        drop = onPassword(value);
      } else if (uuid.equals(DEVICE_NAME))
      {
        m_name = new String(value);
      }
      refresh();
      if (drop)
      {
        m_handler.postDelayed(() ->
        {
          if (m_link == this)
          {
            drop(STATUS_PEER_TERMINATED);
          }
        }, DROP_DELAY_MS);
      }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
      m_handler.post(() -> m_app.onDescriptorWrite(gatt, descriptor, status));
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
    {
      m_handler.post(() -> m_app.onMtuChanged(gatt, mtu, status));
    }
  }
}
