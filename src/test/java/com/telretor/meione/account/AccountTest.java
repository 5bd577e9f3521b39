package com.telretor.meione.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.telretor.meione.AppTestCase;
import com.telretor.meione.R;
import com.telretor.meione.activity.CountryActivity;
import com.telretor.meione.activity.FindPwd_1Activity;
import com.telretor.meione.activity.FindPwd_2Activity;
import com.telretor.meione.activity.LoginActivity;
import com.telretor.meione.activity.ModifyPwdActivity;
import com.telretor.meione.activity.RegActivity;
import com.telretor.meione.activity.RegPwdActivity;
import com.telretor.meione.activity.SettingActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** The account jobs through their screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestCase {

	@Before
	public void setUp() throws Exception {
		// Clears SMSSDK event handlers left over from screens built in earlier tests, so only this
		// test's screens receive SMS events.
		SMSSDK.unregisterAllEventHandler();
	}

	@Test
	public void logInWithWrongThenRightPassword() throws Exception {
		app.reg("13800000002", "secret1", "secret1");
		final LoginActivity login = start(LoginActivity.class, new Intent().putExtra("curLoginType", 0));
		type(login, R.id.edt_account, "13800000002");
		type(login, R.id.edt_pwd, "wrong00");
		click(login, R.id.btn_login);
		// The first attempt must fail with the wrong-password toast and leave the screen open.
		awaitToast("登录失败：密码错误，请重新输入");
		assertFalse(app.isLogin());
		assertFalse(login.isFinishing());

		type(login, R.id.edt_pwd, "secret1");
		click(login, R.id.btn_login);
		await(login::isFinishing);
		assertTrue(app.isLogin());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The login type from the start intent comes back in the result unchanged.
		assertEquals(0, shadowOf(login).getResultIntent().getIntExtra("curLoginType", -1));
		assertEquals("MyActivity", lastBroadcast());
	}

	@Test
	public void registerFromLoginThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("curLoginType", 1));
		click(login, R.id.tv_reg);
		final RegActivity reg = start(RegActivity.class, awaitStart(login, RegActivity.class));

		// area code from the country list
		click(reg, R.id.tvZoneCode);
		ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		// The area code picker is opened with request code 10001, and its result is passed back to
		// the register screen by hand.
		assertEquals(10001, pick.requestCode);
		CountryActivity country = start(CountryActivity.class, pick.intent);
		((ListView) country.findViewById(R.id.lv_country)).performItemClick(null, 1, 1);
		shadowOf(reg).receiveResult(pick.intent, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
		assertEquals("+852(中国香港)", text(reg, R.id.tvZoneCode));

		type(reg, R.id.edtMobile, "13800000001");
		click(reg, R.id.btnReg);
		Intent toPwd = awaitStart(reg, RegPwdActivity.class);
		assertEquals("+852", toPwd.getStringExtra("register_areacode"));

		final RegPwdActivity regPwd = start(RegPwdActivity.class, toPwd);
		// The "x" prefix makes the code wrong, so the first attempt has to be rejected.
		type(regPwd, R.id.edt_verifycode, "x" + smsCode("+852 13800000001"));
		type(regPwd, R.id.edt_pwd, "secret1");
		type(regPwd, R.id.edt_repwd, "secret1");
		click(regPwd, R.id.btnReg);
		awaitToast("无效验证码！");
		type(regPwd, R.id.edt_verifycode, smsCode("+852 13800000001"));
		click(regPwd, R.id.btnReg);
		Intent back = awaitStart(regPwd, LoginActivity.class);
		// A successful registration returns to login with curLoginType 3 and the new phone number
		// already filled in.
		assertEquals(3, back.getIntExtra("curLoginType", -1));

		// the login screen comes back filled in
		final LoginActivity login2 = start(LoginActivity.class, back);
		assertEquals("13800000001", text(login2, R.id.edt_account));
		click(login2, R.id.btn_login);
		await(login2::isFinishing);
		assertTrue(app.isLogin());

		// the same phone cannot register again
		ShadowToast.reset();
		// Reuses the first register screen, which still holds the same phone number, so the server
		// rejects it as already registered.
		click(reg, R.id.btnReg);
		awaitToast("手机号码不可用或已被注册！");
		assertEquals(null, shadowOf(reg).peekNextStartedActivity());
	}

	@Test
	public void findPasswordFromLogin() throws Exception {
		app.reg("13800000003", "secret1", "secret1");
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.tv_findpwd);
		final FindPwd_1Activity step1 = start(FindPwd_1Activity.class, awaitStart(login, FindPwd_1Activity.class));

		type(step1, R.id.edtMobile, "13900000000");
		click(step1, R.id.btnReg);
		awaitToast("此手机号码不存在！");

		type(step1, R.id.edtMobile, "13800000003");
		click(step1, R.id.btnReg);
		// The code entry row appears only after the server accepts the phone number.
		await(() -> step1.findViewById(R.id.RL_verifycode).getVisibility() == View.VISIBLE);
		type(step1, R.id.edt_verifycode, smsCode("+86 13800000003"));
		click(step1, R.id.btnNext);
		await(() -> shadowOf(step1).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult next = shadowOf(step1).getNextStartedActivityForResult();
		assertEquals(10002, next.requestCode);
		// back from step two: step one still hears SMSSDK
		Robolectric.buildActivity(FindPwd_2Activity.class, next.intent).setup().pause().stop().destroy();
		click(step1, R.id.btnNext);
		final ShadowActivity.IntentForResult[] again = new ShadowActivity.IntentForResult[1];
		// Started intents are read until one carries request code 10002. The one-element array
		// lets the lambda store the intent it found.
		await(() -> (again[0] = shadowOf(step1).getNextStartedActivityForResult()) != null && again[0].requestCode == 10002);
		next = again[0];
		// the server resets no password without the phone's code
		assertFalse(app.setPwd("13800000003", "hacked1", "+86", "").OK());

		final FindPwd_2Activity step2 = start(FindPwd_2Activity.class, next.intent);
		type(step2, R.id.edt_pwd, "newpwd1");
		type(step2, R.id.edt_repwd, "newpwd1");
		click(step2, R.id.btnReg);
		await(step2::isFinishing);
		// Passes step two's result back to step one, which must then finish.
		shadowOf(step1).receiveResult(next.intent, shadowOf(step2).getResultCode(), shadowOf(step2).getResultIntent());
		assertTrue(step1.isFinishing());
		assertFalse(app.login("13800000003", "secret1").getValidate().OK());
		assertTrue(app.login("13800000003", "newpwd1").getValidate().OK());
		// the code is used up
		assertFalse(app.setPwd("13800000003", "hacked1", "+86", next.intent.getStringExtra("register_verifycode")).OK());
	}

	@Test
	public void changePasswordWithWrongThenRightOldPassword() throws Exception {
		app.reg("13800000004", "secret1", "secret1");
		app.login("13800000004", "secret1");
		final ModifyPwdActivity modify = start(ModifyPwdActivity.class, new Intent());
		type(modify, R.id.edt_oldpwd, "wrong00");
		type(modify, R.id.edt_newpwd, "newpwd1");
		click(modify, R.id.btn_save_pwd);
		awaitToast("操作失败：原密码错误");
		assertFalse(modify.isFinishing());

		type(modify, R.id.edt_oldpwd, "secret1");
		type(modify, R.id.edt_newpwd, "newpwd1");
		click(modify, R.id.btn_save_pwd);
		await(modify::isFinishing);
		assertTrue(app.login("13800000004", "newpwd1").getValidate().OK());
	}

	@Test
	public void logOutFromSettings() throws Exception {
		app.reg("13800000005", "secret1", "secret1");
		app.login("13800000005", "secret1");
		SettingActivity setting = start(SettingActivity.class, new Intent());
		click(setting, R.id.btn_logout);
		// Logout finishes during the click, so these checks need no await.
		assertFalse(app.isLogin());
		assertEquals(0, app.getLoginInfo().getUserid());
		assertEquals("MyActivity", lastBroadcast());
		assertTrue(setting.isFinishing());
		// logged out, the settings screen offers no logout
		SettingActivity again = start(SettingActivity.class, new Intent());
		// When logged out, the settings screen hides the logout button.
		assertEquals(View.GONE, again.findViewById(R.id.btn_logout).getVisibility());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the work the click posted to the main looper. Work on other threads still needs
		// await.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen of the class that a starts (other starts are skipped). */
	private static Intent awaitStart(final Activity a, final Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		await(() -> {
			// Reads every started intent and keeps the last one whose class matches. Non-matching
			// intents read here are consumed and can't be read again.
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
				if (cls.getName().equals(i.getComponent().getClassName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws IndexOutOfBoundsException when nothing was broadcast.
		return sent.get(sent.size() - 1).getAction();
	}

	/** The last code SMSSDK logged for the number. */
	private static String smsCode(String number) {
		String code = null;
		// The last matching log line wins, so a code that is resent replaces the older one. The
		// code is the text after the last space, so a message ending ": 4711" gives "4711". The
		// result is null when nothing matches.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK"))
			if (item.msg.contains(number + ": "))
				code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
		return code;
	}

	private static void awaitToast(final String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the main looper until the condition holds; server calls run on other threads. */
	private static void await(Callable<Boolean> done) throws Exception {
		// Up to 200 tries with a 25 ms sleep between them, about 5 s before it fails.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(25);
		}
		fail("timed out");
	}
}
