/*
 * Runs the test tab against a measuring device built from Robolectric's Bluetooth shadows. setUp
 * enables the adapter, and testTab stores a device address so the tab can connect without pairing.
 * A click on a page's button makes the app open a GATT connection; only then does Device take that
 * connection, expose its services and report the link as up. Readings are pushed as raw bytes with
 * Device.send, and each step idles the main looper before results are checked on the page, in
 * shared preferences, in the local TestDB and on the server. The last test covers the
 * pull-to-refresh ranking list.
 */
package com.telretor.meione.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telretor.meione.AppTestCase;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.R;
import com.telretor.meione.activity.FindDeviceActivity;
import com.telretor.meione.activity.MainActivity;
import com.telretor.meione.activity.RecordActivity;
import com.telretor.meione.activity.SettingActivity;
import com.telretor.meione.activity.SuotaUpdateActivity;
import com.telretor.meione.activity.TestActivity;
import com.telretor.meione.activity.TopActivity;
import com.telretor.meione.adapter.ListTopAdapter;
import com.telretor.meione.db.TestDB;
import com.telretor.meione.entity.Record;
import com.telretor.meione.entity.Test;
import com.telretor.meione.suota.bluetooth.BluetoothLeService;
import com.telretor.meione.utils.DateUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** The test tab with the measuring device (played by Robolectric's Bluetooth shadows) and the ranking. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends AppTestCase {

	/**
	 * Every GATT lookup and every pairing result is keyed by this one address.
	 */
	private static final String ADDR = "C0:FF:EE:00:00:01";
	private SharedPreferences share;
	private BluetoothAdapter adapter;

	@Before
	public void setUp() throws Exception {
		app.setConfigCheckUp(false);
		// The preferences file in which the app keeps the device address, firmware and last
		// results.
		share = app.getSharedPreferences("share", 0);
		adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is enabled before any activity starts, so the app sees Bluetooth as on.
		shadowOf(adapter).setEnabled(true);
	}

	/** The device: answers the app's GATT connection with its services and sends readings. */
	private class Device {
		final BluetoothGatt gatt;
		final BluetoothGattCharacteristic data;

		Device() {
			this(-1);
		}

		/** battery: the level its Battery Service reports, -1 for none. */
		Device(int battery) {
			// Takes the newest GATT the app opened to the address. A Device must therefore be made
			// after the click that connects; made earlier, it would pick an older connection or
			// none.
			List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(ADDR)).getBluetoothGatts();
			gatt = gatts.get(gatts.size() - 1);
			// The measuring service carries a writable command characteristic and a notifying data
			// characteristic with a CCCD descriptor.
			BluetoothGattService s = new BluetoothGattService(TestActivity.SERVICE_UUID, 0);
			s.addCharacteristic(new BluetoothGattCharacteristic(TestActivity.CMD_UUID,
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			data = new BluetoothGattCharacteristic(TestActivity.DATA_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			data.addDescriptor(new BluetoothGattDescriptor(TestActivity.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
			s.addCharacteristic(data);
			// The device information service exposes the firmware string that the app stores after
			// connecting.
			BluetoothGattService dis = new BluetoothGattService(TestActivity.DIS_UUID, 0);
			BluetoothGattCharacteristic fw = new BluetoothGattCharacteristic(TestActivity.FIRMWARE_UUID,
					BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
			fw.setValue("2016-3-8");
			dis.addCharacteristic(fw);
			shadowOf(gatt).addDiscoverableService(s);
			shadowOf(gatt).addDiscoverableService(dis);
			// A negative battery value leaves the Battery Service out entirely.
			if (battery >= 0) {
				BluetoothGattService bas = new BluetoothGattService(TestActivity.BATTERY_UUID, 0);
				BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(TestActivity.BATTERY_LEVEL_UUID,
						BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
				// The level is a single byte, so 73 is sent as the byte 73.
				level.setValue(new byte[] { (byte) battery });
				bas.addCharacteristic(level);
				shadowOf(gatt).addDiscoverableService(bas);
			}
			// Notification on the data characteristic is allowed before the connection is
			// reported, so the app's subscription can succeed once it finds the services.
			shadowOf(gatt).allowCharacteristicNotification(data);
			shadowOf(gatt).notifyConnection(ADDR);
			// Idling runs the main-looper work the connection posts before the caller checks
			// anything.
			idle();
		}

		void send(int... v) {
			byte[] b = new byte[v.length];
			// Each int is cut to its low 8 bits, so 0xCB keeps those bits even though it is
			// negative as a Java byte.
			for (int i = 0; i < v.length; i++)
				b[i] = (byte) v[i];
			data.setValue(b);
			// The app's own GATT callback is called directly, as the device's notification would
			// call it.
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
			idle();
		}

		byte[] written() {
			// The last bytes the app wrote; tests compare them with the expected two-byte command
			// for each button.
			return shadowOf(gatt).getLatestWrittenBytes();
		}
	}

	private TestActivity testTab() {
		// commit writes synchronously, so the address is saved before the activity reads it.
		share.edit().putString("device_address", ADDR).commit();
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		idle();
		return a;
	}

	private static View page(TestActivity a, int i) {
		// FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
		// so a page is found by its position.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_test + ":" + i).getView();
	}

	private static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	/** The first six result checks of a page: value, band, tip, result view, progress ended. */
	private static void assertResult(View p, String value, String band) {
		// tv_data holds the number, tv_title the band and tv_tips2 a tip; child 1 of the flipper
		// is the result view.
		assertEquals(value, text(p, R.id.tv_data));
		assertEquals(band, text(p, R.id.tv_title));
		assertTrue(text(p, R.id.tv_tips2).startsWith("温馨提示："));
		assertEquals(1, ((ViewFlipper) p.findViewById(R.id.flipper)).getDisplayedChild());
		assertEquals(View.GONE, shown(p, R.id.progressBar_test));
	}

	/** An advertisement of 62 bytes with the "RW-BLE" manufacturer field carrying status. */
	private static byte[] advert(int status) {
		byte[] b = new byte[62];
		// The flags field is length 2, type 1, value 6. The manufacturer field has length 9,
		// covering type 0xFF, the status byte, a 0 and the six letters. The remaining bytes stay
		// zero.
		byte[] head = { 2, 1, 6, 9, (byte) 0xFF, (byte) status, 0, 'R', 'W', '-', 'B', 'L', 'E' };
		System.arraycopy(head, 0, b, 0, head.length);
		return b;
	}

	@org.junit.Test
	public void pairFromTestTab() throws Exception {
		// made again by the system (a rotation), each page keeps its layout
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().recreate().get();
		// recreate rebuilds the activity as a rotation would, and its pages are still used
		// afterwards.
		idle();
		page(a, 0).findViewById(R.id.ib_test_1).performClick();
		// With no paired device, the button does not start a test; it asks for a device instead,
		// expecting a result.
		assertFalse(a.isTesting);
		Intent find = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(FindDeviceActivity.class.getName(), find.getComponent().getClassName());

		FindDeviceActivity f = Robolectric.buildActivity(FindDeviceActivity.class, find).setup().get();
		f.findViewById(R.id.btn_find).performClick();
		assertEquals("查找设备中...", ((TextView) f.findViewById(R.id.tv_status)).getText().toString());
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		BluetoothDevice other = adapter.getRemoteDevice("C0:FF:EE:00:00:02");
		shadowOf(other).setName("other");
		// A different device does not pair even with status 1, and the right device does not pair
		// while its status byte is 0.
		scan.onLeScan(other, -60, advert(1));
		BluetoothDevice dev = adapter.getRemoteDevice(ADDR);
		shadowOf(dev).setName("sweetips");
		scan.onLeScan(dev, -50, advert(0)); // not in pairing mode
		idle();
		assertFalse(f.isFinishing());
		// Status 1 from the named device pairs it: the screen finishes with the address as its
		// result, saves the address and stops scanning.
		scan.onLeScan(dev, -50, advert(1));
		idle();
		assertTrue(f.isFinishing());
		assertEquals("配对成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertEquals(ADDR, shadowOf(f).getResultIntent().getStringExtra("device_address"));
		assertEquals(ADDR, share.getString("device_address", ""));
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// The result is handed back to the tab by hand; the next click then opens exactly one GATT
		// connection.
		shadowOf(a).receiveResult(find, Activity.RESULT_OK, shadowOf(f).getResultIntent());
		page(a, 0).findViewById(R.id.ib_test_1).performClick();
		assertEquals(1, shadowOf(dev).getBluetoothGatts().size());
		Device d = new Device(73);
		// On connecting, the app writes the start command for that button and stores the firmware
		// string in preferences.
		assertArrayEquals(new byte[] { 2, 1 }, d.written());
		assertEquals("2016-3-8", share.getString("device_firware", ""));
		// Robolectric is told which binder to hand out for BluetoothLeService, so the update
		// screen's bind gets a working service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				Robolectric.setupService(BluetoothLeService.class).onBind(null));
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.More_list_os).performClick();
		SuotaUpdateActivity u = Robolectric.buildActivity(SuotaUpdateActivity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		// The battery level of 73 from the Battery Service is shown as 73%.
		assertEquals("73%", text(u, R.id.tv_power));
	}

	@org.junit.Test
	public void water() throws Exception {
		TestActivity a = testTab();
		View p = page(a, 0);
		p.findViewById(R.id.ib_test_2).performClick();
		Device d = new Device();
		// The water button sends the command 2, 2 and shows the progress bar until the result
		// arrives.
		assertArrayEquals(new byte[] { 2, 2 }, d.written());
		assertEquals(View.VISIBLE, shown(p, R.id.progressBar_test));
		// Five type-2 packets carry water 30 to 34 in the second byte; the shown 32 is their mean,
		// (30+31+32+33+34) / 5.
		for (int w = 30; w <= 34; w++)
			d.send(2, w, 15);
		assertResult(p, "32", "皮肤水分较湿润");
		assertEquals("32", share.getString("end_water_value", ""));
		assertFalse(a.isTesting);
	}

	@org.junit.Test
	public void oil() throws Exception {
		TestActivity a = testTab();
		View p = page(a, 1);
		p.findViewById(R.id.ib_test_6).performClick();
		Device d = new Device();
		assertArrayEquals(new byte[] { 2, 1 }, d.written());
		d.send(3, 9, 0, 0, 0, 0); // a UV reading is not a skin sample
		// The oil figure is the third byte: 22 to 26 average to 24, while the second byte stays at
		// 40.
		for (int o = 22; o <= 26; o++)
			d.send(2, 40, o);
		assertResult(p, "24", "皮肤油分油性");
		assertEquals("24", share.getString("end_oil_value", ""));
	}

	@org.junit.Test
	public void heartRate() throws Exception {
		TestActivity a = testTab();
		View p = page(a, 2);
		p.findViewById(R.id.ib_test_4).performClick();
		Device d = new Device();
		assertArrayEquals(new byte[] { 4, 4 }, d.written());
		// The heart icon shows while measuring and is hidden once the result is in.
		assertEquals(View.VISIBLE, shown(p, R.id.iv_heart_ing));
		d.send(4, 0); // no pulse yet
		d.send(4, 70);
		// The first non-zero pulse is shown at once.
		assertEquals("70", text(p, R.id.tv_data));
		// After nine more readings, 71 to 79, the figure reads 75, the mean of 71 to 79; the icon
		// is then hidden and the value saved.
		for (int hr = 71; hr <= 79; hr++)
			d.send(4, hr);
		assertEquals("75", text(p, R.id.tv_data));
		assertEquals(View.GONE, shown(p, R.id.iv_heart_ing));
		assertEquals("75", share.getString("end_heart_value", ""));
	}

	@org.junit.Test
	public void ultraviolet() throws Exception {
		TestActivity a = testTab();
		View p = page(a, 3);
		p.findViewById(R.id.ib_test_5).performClick();
		Device d = new Device();
		assertArrayEquals(new byte[] { 3, 5 }, d.written());
		d.send(3, 6, 0x20, 0xCB, 0, 0); // 52000 lux
		// The index is the second byte, 6. The lux is the next two bytes, little-endian: 0x20 +
		// 0xCB × 256 = 32 + 51968 = 52000.
		assertResult(p, "6", "紫外线高");
		assertEquals("52000LUX", text(p, R.id.tv_data2));
	}

	@org.junit.Test
	public void resultIsStoredAndShownOnHomeTab() throws Exception {
		final int uid = user("13800000001");
		TestActivity a = testTab();
		Intent tile = new Intent(TestActivity.ACTION_TEST_ITEM).putExtra("test_item", 3); // the home tab's UV tile
		// The broadcast switches the pager to the page named by test_item.
		a.sendBroadcast(tile);
		idle();
		assertEquals(3, ((ViewPager) a.findViewById(R.id.vp_test)).getCurrentItem());
		page(a, 3).findViewById(R.id.ib_test_5).performClick();
		// UV index 4, and lux 0xE8 + 0x03 × 256 = 232 + 768 = 1000.
		new Device().send(3, 4, 0xE8, 0x03, 0, 0);

		// Each reading is stored locally as its own test, type 3 for the UV index and type 6 for
		// light, and each is tagged with the device address.
		List<Test> local = TestDB.getInstance(app).lastTests(3, uid, 30);
		assertEquals(4, local.get(0).getMvalue());
		assertEquals(ADDR, local.get(0).getDeviceid());
		assertEquals(1000, TestDB.getInstance(app).lastTests(6, uid, 30).get(0).getMvalue());
		// Both readings reach the server; the time bound is one second past now, so the tests just
		// added fall inside it.
		waitFor(() -> app.getTestList(0, uid, (int) (System.currentTimeMillis() / 1000) + 1, true, 1, 30).getTestlist().size() == 2);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home tab shows the latest UV and light values.
		assertEquals("4", ((TextView) main.findViewById(R.id.tv_end_uv)).getText().toString());
		assertEquals("1000", ((TextView) main.findViewById(R.id.tv_end_light)).getText().toString());
	}

	@org.junit.Test
	public void skinResultsGoToTodaysRecord() throws Exception {
		final int uid = user("13800000002");
		TestActivity a = testTab();
		// Water, then oil; with five identical samples, each figure is the sample value itself.
		page(a, 0).findViewById(R.id.ib_test_2).performClick();
		Device d = new Device();
		for (int i = 0; i < 5; i++)
			d.send(2, 32, 15);
		page(a, 1).findViewById(R.id.ib_test_6).performClick();
		for (int i = 0; i < 5; i++)
			d.send(2, 40, 24);

		RecordActivity r = Robolectric.buildActivity(RecordActivity.class).setup().get();
		ListView rows = (ListView) r.findViewById(R.id.lv_record);
		// Today's record rows are found by their tags, and each value gets a percent sign.
		assertEquals("32%", text(rows.findViewWithTag("5"), R.id.Record_text_water));
		assertEquals("24%", text(rows.findViewWithTag("8"), R.id.Record_text_oil));
		// the server's copy, read back by a call that changes no field
		final String url = server.getBaseUrl() + "/api/upRecord?loginuid=" + uid + "&recordDate="
				+ URLEncoder.encode(DateUtils.formatDay(System.currentTimeMillis()), "UTF-8");
		// The upload is asynchronous, so the server's copy is polled until oil reads 24; water is
		// checked after that.
		waitFor(() -> Record.parse(new URL(url).openStream()).getOil() == 24);
		assertEquals(32, Record.parse(new URL(url).openStream()).getWater());
	}

	@org.junit.Test
	public void disconnectEndsTheTest() throws Exception {
		TestActivity a = testTab();
		View p = page(a, 0);
		p.findViewById(R.id.ib_test_1).performClick();
		Device d = new Device();
		d.send(2, 30, 10);
		// Dropping the link mid-test shows a toast, ends the test and brings the background
		// progress bar back.
		shadowOf(d.gatt).notifyDisconnection(ADDR);
		idle();
		assertEquals("设备连接已断开", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isTesting);
		assertEquals(View.VISIBLE, shown(p, R.id.ProgressBar_bg));
		// the next test connects again
		p.findViewById(R.id.ib_test_1).performClick();
		// A second GATT object for the same address shows that the next click connects again.
		assertEquals(2, shadowOf(adapter.getRemoteDevice(ADDR)).getBluetoothGatts().size());
	}

	/** The shown list row holding a view with this id and (when text is not null) tv_rank text. */
	private static View row(ListView list, int id, String rank) {
		// Only rows currently laid out as children are searched, so a row scrolled off screen is
		// not found and null comes back.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v.findViewById(id) != null && (rank == null || rank.equals(text(v, R.id.tv_rank))))
				return v;
		}
		return null;
	}

	@org.junit.Test
	public void rankingListsAndLikes() throws Exception {
		// 21 ranked users, so the list has a second page; the viewer is the last (lowest) one
		int first = 0, me = 0;
		// user registers and logs in each account in turn, so the last one, me, is the viewer.
		// Values from 60 down to 40 make the first account the leader.
		for (int i = 0; i <= 20; i++) {
			me = user("1390000" + String.format("%04d", i));
			Test t = new Test();
			t.setType(1);
			t.setUserid(me);
			t.setMvalue(60 - i);
			app.addTest(t);
			// first keeps the uid from the first pass only.
			first = first == 0 ? me : first;
		}
		TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) top.findViewById(R.id.pull_refresh_list);
		final ListView list = ptr.getRefreshableView();
		final ListTopAdapter adapter = (ListTopAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() == 21); // the header and page 1
		// The header holds the leader's face and also shows the viewer's place, 21st.
		waitFor(() -> row(list, R.id.iv_userface_top, "第21名") != null);
		View header = row(list, R.id.iv_userface_top, null);
		assertEquals("用户" + first, text(header, R.id.tv_username_top));
		header.findViewById(R.id.iv_userface_top).performClick();
		// The leader's face opens that user's profile by uid, started through the application
		// context.
		assertEquals(first, shadowOf(app).getNextStartedActivity().getIntExtra("userid", 0));

		// The row whose rank text is 1 holds the leader's like button; the viewer's like then
		// shows as favorited on the top list's first entry.
		row(list, R.id.iv_favorite, "1").findViewById(R.id.iv_favorite).performClick();
		waitFor(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, app.getTopList(1, true, me).getToplist().get(0).getFavorited());

		// drag up to the end of the list, then pull up for page 2
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
			drag(ptr, 400, 50);
		// a failed page is asked for again
		app.setProperty(BaseApplication.KEY_SERVER_URL, "http://localhost:1");
		// Pointing the app at a server URL where nothing listens makes the pull for page 2 fail,
		// and the refresh spinner must still stop.
		drag(ptr, 400, -600);
		waitFor(() -> !ptr.isRefreshing());
		app.setProperty(BaseApplication.KEY_SERVER_URL, server.getBaseUrl());
		// With the right server back, the same pull loads page 2: 22 items, the header plus 21
		// rows, so the failed attempt did not skip the page.
		drag(ptr, 400, -600);
		waitFor(() -> adapter.getCount() == 22);
	}
}
