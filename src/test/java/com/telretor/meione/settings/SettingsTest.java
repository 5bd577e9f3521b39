/*
 * Drives the settings screen and the screens it opens: switches that must persist in the app's
 * config, the cache size shown and cleared, help, feedback, the update check against the server,
 * and the version display. The firmware test plays the device with Robolectric's Bluetooth
 * shadows: a wrapping GATT callback forwards every event to the app's own callback, logs the
 * memory, length and data writes, and notifies a status value once each block has fully arrived.
 * Results are mostly seen through toasts, so waitForToast polls until background work has shown
 * the expected text.
 */
package com.telretor.meione.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.telretor.meione.AppTestCase;
import com.telretor.meione.R;
import com.telretor.meione.activity.AboutActivity;
import com.telretor.meione.activity.FeedbackActivity;
import com.telretor.meione.activity.SettingActivity;
import com.telretor.meione.activity.SuotaUpdateActivity;
import com.telretor.meione.activity.WebActivity;
import com.telretor.meione.suota.bluetooth.BluetoothLeService;
import com.telretor.meione.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The settings rows, and the device firmware update (the device is played by Robolectric's Bluetooth shadows). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestCase {

	/**
	 * Saved as the bound device's address and expected on the serial-number field.
	 */
	private static final String ADDR = "C0:FF:EE:00:00:02";

	private static void waitForToast(final String text) throws Exception {
		// Polls until the newest toast matches, for screens that show it after background work.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Returns null when the click started no screen, which the firmware test uses to see that
	 * nothing opened.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void switchesAreSavedAndExitLeavesTheApp() {
		app.setConfigCheckUp(true);
		app.setConfigLoadImage(true);
		app.setConfigVoice(true);
		SettingActivity s = settings();
		// All three switches start on; the second button of each row turns it off.
		assertTrue(((RadioButton) s.findViewById(R.id.button11)).isChecked());
		click(s, R.id.button12);
		click(s, R.id.button22);
		click(s, R.id.button32);
		assertFalse(app.isCheckUp() || app.isLoadImage() || app.isVoice());
		// A freshly built screen reads the saved values back, so the third switch shows off.
		assertTrue(((RadioButton) settings().findViewById(R.id.button32)).isChecked());
		click(s, R.id.btn_exit);
		assertTrue(s.isFinishing());
	}

	@Test
	public void cacheSizeIsShownAndCleared() throws Exception {
		// Emptying all three directories first leaves only the 2048-byte file counted, so the size
		// shows 2048/1024 = "2.00KB".
		for (File dir : new File[] { app.getFilesDir(), app.getCacheDir(), app.getExternalCacheDir() })
			FileUtils.clearDir(dir);
		File f = new File(app.getFilesDir(), "x.dat");
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[2048]);
		out.close();
		SettingActivity s = settings();
		assertEquals("2.00KB", text(s, R.id.tv_cache_size));
		click(s, R.id.More_list_cache);
		waitForToast("缓存清除成功");
		// Clearing deletes the file itself and the size falls to "0KB".
		assertFalse(f.exists());
		assertEquals("0KB", text(s, R.id.tv_cache_size));
	}

	@Test
	public void helpShowsTheHelpPage() {
		Intent i = click(settings(), R.id.More_list_help);
		// Help opens WebActivity with info_id 1, and the page is loaded as data containing the
		// firmware-update section.
		assertEquals(1, i.getIntExtra("info_id", 0));
		WebActivity w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
		assertEquals("使用帮助", text(w, R.id.txt_linear));
		assertTrue(shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("固件升级"));
	}

	@Test
	public void feedbackIsSentToTheServer() throws Exception {
		Intent i = click(settings(), R.id.More_list_feedback);
		assertEquals(FeedbackActivity.class.getName(), i.getComponent().getClassName());
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, i).setup().get();
		// An empty submit only prompts and keeps the screen open; with text the server accepts it
		// and the screen finishes.
		click(f, R.id.btn_submit);
		waitForToast("请填写反馈内容");
		assertFalse(f.isFinishing());
		((EditText) f.findViewById(R.id.et_content)).setText("希望增加夜间模式");
		click(f, R.id.btn_submit);
		waitForToast("感谢您的反馈");
		assertTrue(f.isFinishing());
	}

	@Test
	public void checkUpdateAsksTheServer() throws Exception {
		SettingActivity s = settings();
		assertEquals("1.0", text(s, R.id.tv_soft_version));
		click(s, R.id.More_list_update);
		waitForToast("您当前已经是最新版本");
		// Once the server is stopped, the same check ends in the network-failure toast.
		server.stop();
		click(s, R.id.More_list_update);
		waitForToast("网络连接失败，请检查网络设置");
	}

	@Test
	public void aboutShowsTheVersion() {
		Intent i = click(settings(), R.id.More_list_about);
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, i).setup().get();
		assertTrue(text(a, R.id.tv_version).endsWith("V1.0"));
	}

	/**
	 * Identifiers the update screen looks up on the device; the test device declares each so
	 * discovery finds them.
	 */
	private static final UUID SPOTA = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
	private static final UUID MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
	private static final UUID GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
	private static final UUID MEM_INFO = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
	private static final UUID PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
	private static final UUID PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");

	@Test
	public void firmwareFromTheServerIsWrittenToTheDeviceInBlocks() throws Exception {
		// With no device address saved, the firmware row starts nothing and asks the user to bind
		// a device first.
		assertNull(click(settings(), R.id.More_list_os));
		assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
		// These keys in the "share" preferences make a device count as bound.
		app.getSharedPreferences("share", 0).edit().putString("device_address", ADDR)
				.putString("device_name", "sweetips").putString("device_firware", "2015-1-1").commit();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		// Binding to BluetoothLeService then hands back this instance's binder, so the update
		// screen talks to the service created here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				service.onBind(null));
		SettingActivity s = settings();
		assertEquals(ADDR, text(s, R.id.tv_serial_number));
		Intent i = click(s, R.id.More_list_os);
		SuotaUpdateActivity a = Robolectric.buildActivity(SuotaUpdateActivity.class, i).setup().get();
		idle();
		assertEquals("2015-1-1", text(a, R.id.device_version));

		// the device: the SPOTA service; answers each full block with "image block written" (0x02)
		List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(ADDR)).getBluetoothGatts();
		// The newest GATT to the address is the one the update screen opened.
		final BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService spota = new BluetoothGattService(SPOTA, 0);
		for (UUID u : new UUID[] { MEM_DEV, GPIO_MAP, PATCH_LEN, PATCH_DATA })
			spota.addCharacteristic(new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		BluetoothGattCharacteristic info = new BluetoothGattCharacteristic(MEM_INFO, BluetoothGattCharacteristic.PROPERTY_READ, 0);
		info.setValue(new byte[] { 1, 0, 0, 0 });
		spota.addCharacteristic(info);
		final BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(SuotaUpdateActivity.SPOTA_SERV_STATUS_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		spota.addCharacteristic(status);
		shadowOf(gatt).addDiscoverableService(spota);
		shadowOf(gatt).allowCharacteristicNotification(status);
		// The app's own callback; the replacement forwards each event to it so the app still sees
		// every step.
		final BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
		final List<String> log = new ArrayList<String>();
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			// len is the block length from the latest length write; got counts data bytes since
			// the last full block.
			int len, got;

			public void onConnectionStateChange(BluetoothGatt g, int s, int n) {
				phone.onConnectionStateChange(g, s, n);
			}

			public void onServicesDiscovered(BluetoothGatt g, int s) {
				phone.onServicesDiscovered(g, s);
			}

			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
				phone.onCharacteristicRead(g, c, s);
			}

			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
				byte[] v = c.getValue();
				if (c.getUuid().equals(MEM_DEV))
					log.add(String.format("mem%02x", v[3]));
				if (c.getUuid().equals(PATCH_LEN))
					log.add("len" + (len = (v[0] & 0xff) | (v[1] & 0xff) << 8));
				if (c.getUuid().equals(PATCH_DATA)) {
					// Writes longer than 20 bytes add a marker, others add null; nulls are removed
					// later, so only an oversized write survives and fails the list compare.
					log.add(v.length > 20 ? "chunk too long" : null);
					data.write(v, 0, v.length);
					got += v.length;
				}
				// The app sees its write complete before the block-written status arrives.
				phone.onCharacteristicWrite(g, c, s);
				if (c.getUuid().equals(PATCH_DATA) && got == len) {
					got = 0;
					// Resetting got first lets the next block be counted from zero.
					status.setValue(new byte[] { 2 });
					phone.onCharacteristicChanged(g, status);
				}
			}
		});
		// Reports the connection so the app starts discovering services.
		shadowOf(gatt).notifyConnection(ADDR);
		idle();

		File bin = new File(Environment.getExternalStorageDirectory(), "Meione/Update/fw.bin");
		bin.getParentFile().mkdirs();
		new FileOutputStream(bin).close();
		// An empty file picked by broadcast is rejected as not an .img update file, and nothing
		// reaches the device.
		a.sendBroadcast(new Intent("SuotaUpdateActivity").putExtra("firmname", "fw.bin"));
		idle();
		assertEquals("所选文件不是.img升级文件", ShadowToast.getTextOfLatestToast());
		assertTrue(log.isEmpty());

		a.findViewById(R.id.device_list_firmware).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> log.contains("memfe"));
		// Advances the clock two seconds so delayed steps, such as the success toast and version
		// refresh, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		log.removeAll(Arrays.asList((String) null));
		// The block length is written once before the first block and again for the short last
		// block: 4097 bytes = 17 blocks of 240 (4080) plus 17.
		assertEquals(Arrays.asList("mem13", "len240", "len17", "memfe"), log);
		byte[] img = data.toByteArray();
		assertEquals(4097, img.length);
		assertEquals(0x70, img[0]);
		// Bytes at the start and deep inside the image prove chunks arrived in order across block
		// boundaries.
		assertEquals((byte) 0xC0, img[1053]);
		assertEquals("升级成功！", ShadowToast.getTextOfLatestToast());
		// After success the device version field shows the server's firmware version.
		assertEquals("2015-8-20", text(a, R.id.device_version));
	}
}
