/*
 * Drives the account screens with Robolectric against the server started in setUp. Each test
 * clicks views, types into fields, and reads back started intents, alert dialog messages, toasts
 * and the "User" shared preferences. Tests that need a signed-in user either log in the seed
 * account through TestSupport or create a fresh one with newUser, which writes the same preference
 * keys the login screen stores. Phone numbers come from newPhone, a counter seeded by the clock.
 * Several tests stop the server partway to check that failures leave forms usable and stored
 * preferences unchanged.
 */
package com.caldemex.tiennews.taizhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.caldemex.tiennews.TestSupport;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.MemoryCache;
import com.caldemex.tiennews.server.NewsServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: home, register, login, forgotten password, account centre, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	/**
	 * Static, so it is shared by every test in the JVM; newPhone increments it before each use.
	 */
	private static int serial = (int) (System.nanoTime() % 100000);

	@Before
	public void setUp() {
		// Runs before every test, including those that follow a test calling NewsServer.stop().
		TestSupport.startServer();
	}

	@Test
	public void homeShowsLoginPromptOrUserAndGatesEntries() {
		// Without a login, the name field shows the login prompt and each of the five entries
		// leads to UserinActivity.
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
		TextView name = home.findViewById(R.id.tv_name);
		assertEquals(home.getString(R.string.user_login), name.getText().toString());
		// entries and opened are paired by index; once logged in, both the head picture and the
		// name open the account centre.
		int[] entries = {R.id.iv_head, R.id.tv_name, R.id.ll_comment, R.id.ll_collect, R.id.ll_tuiguang};
		for (int id : entries) {
			assertEquals(UserinActivity.class.getName(), clickAndNext(home, id).getComponent().getClassName());
		}

		// A second home screen is built after login so that it is set up with the logged-in state;
		// the first instance is not looked at again.
		TestSupport.loginSeedUser(home);
		home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
		assertEquals("台州网友", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
		ImageView face = home.findViewById(R.id.iv_head);
		// The face picture arrives asynchronously, so the test waits until the view holds the
		// bitmap the image cache keeps for that url.
		TestSupport.await("face", () -> shows(face, "http://app.news.example/img/face.png"));
		Class<?>[] opened = {UserCenterActivity.class, UserCenterActivity.class, MyCommentActivity.class,
				MyCollectActivity.class, MyInviteActivity.class};
		for (int i = 0; i < entries.length; i++) {
			assertEquals(opened[i].getName(), clickAndNext(home, entries[i]).getComponent().getClassName());
		}
	}

	@Test
	public void registerWithSmsCodeThenLogin() {
		// The flow is as follows: UserinActivity starts registration for a result, then on
		// RESULT_OK starts login for a result, and finishes once login answers.
		UserinActivity userin = Robolectric.buildActivity(UserinActivity.class).setup().get();
		userin.findViewById(R.id.btn_reg).performClick();
		IntentForResult toReg = shadowOf(userin).getNextStartedActivityForResult();
		UserRegActivity reg = Robolectric.buildActivity(UserRegActivity.class, toReg.intent).setup().get();
		String phone = newPhone();
		type(reg, R.id.et_mobile, phone);
		Button code = reg.findViewById(R.id.btn_code);
		code.performClick();
		// Once a code is requested, the button shows a countdown and stays disabled while it runs.
		TestSupport.await("countdown", () -> code.getText().toString().startsWith("重新获取验证码("));
		assertTrue(code.getText().toString().endsWith("秒)"));
		assertFalse(code.isEnabled());
		// Reads the code the server issued for this number, so no SMS is needed.
		type(reg, R.id.et_code, NewsServer.lastSmsCode(phone));
		type(reg, R.id.et_pwd, "pass01");
		type(reg, R.id.et_pwd2, "pass01");
		type(reg, R.id.et_invite, "TZ0001");
		reg.findViewById(R.id.btn_submit).performClick();
		TestSupport.await("registered", reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

		// Robolectric does not deliver the result by itself, so the register screen's outcome is
		// handed to userin by hand.
		shadowOf(userin).receiveResult(toReg.intent, Activity.RESULT_OK, null);
		IntentForResult toLogin = shadowOf(userin).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, toLogin.intent).setup().get();
		type(login, R.id.et_mobile, phone);
		type(login, R.id.et_pwd, "pass01");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.await("logged in", login::isFinishing);
		// appcode holds the invite code given at registration, which shows it was bound to the new
		// account.
		assertEquals(phone, prefs().get("Phone"));
		assertEquals("TZ0001", prefs().get("appcode"));
		shadowOf(userin).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
		assertTrue(userin.isFinishing());
	}

	@Test
	public void registerChecksAndServerAnswers() throws Exception {
		UserRegActivity reg = Robolectric.buildActivity(UserRegActivity.class).setup().get();
		// The code button checks only the phone, while submit lists every failed check at once;
		// only the code button's message keeps a trailing newline.
		reg.findViewById(R.id.btn_code).performClick();
		assertEquals("请填写手机号码！\n", dialogMessage());
		reg.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写手机号码！\n请填写验证码！\n请输入密码！\n请输入确认密码！", dialogMessage());
		// A ten-digit number fails the format check and the passwords differ, so both messages
		// appear; submit stays enabled after the dialog.
		type(reg, R.id.et_mobile, "2380000000");
		type(reg, R.id.et_code, "1");
		type(reg, R.id.et_pwd, "a");
		type(reg, R.id.et_pwd2, "b");
		reg.findViewById(R.id.btn_submit).performClick();
		assertEquals("手机号码不正确！\n两次输入密码不一致！", dialogMessage());
		assertTrue(reg.findViewById(R.id.btn_submit).isEnabled());

		String phone = newPhone();
		type(reg, R.id.et_pwd2, "a");
		type(reg, R.id.et_mobile, phone);
		// From here the form passes local checks and the server answers. The answers come in turn:
		// no code requested yet, wrong code, unknown invite code, and number already registered.
		// submitAndToast also asserts that submit is re-enabled after each answer.
		assertEquals(reg.getString(R.string.sms_codeout), submitAndToast(reg)); // no code asked for yet
		// Requests the code through JsonHttp instead of the button; ret 1 is the answer the test
		// expects on success.
		assertEquals(1, new JSONObject(new JsonHttp().PostSMS("PostSMS", phone)).getInt("ret"));
		// wrong gives a six-digit code that differs from the issued one.
		type(reg, R.id.et_code, wrong(NewsServer.lastSmsCode(phone)));
		assertEquals(reg.getString(R.string.sms_coderr), submitAndToast(reg));
		type(reg, R.id.et_code, NewsServer.lastSmsCode(phone));
		type(reg, R.id.et_invite, "NOCODE");
		assertEquals("邀请码错误，请重新输入！", submitAndToast(reg));
		// 13800000000 is the seed account's number in the login tests, so registration refuses it.
		type(reg, R.id.et_mobile, "13800000000");
		assertEquals(reg.getString(R.string.sms_mobilexits), submitAndToast(reg));
		assertFalse(reg.isFinishing());

		NewsServer.stop(); // no answer at all: each step says so and the form stays usable
		assertEquals("注册失败，请稍后重试！", submitAndToast(reg));
		// Cleared so that the wait sees only the toast raised by the code button.
		ShadowToast.reset();
		reg.findViewById(R.id.btn_code).performClick();
		assertEquals(reg.getString(R.string.sms_posterr), TestSupport.await("toast", ShadowToast::getTextOfLatestToast));
		// Back still closes the screen after the failures above.
		pressBack(reg);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void loginStoresUserPrefsAndReturns() {
		// Both links are checked first; then the seed account logs in and its profile fields must
		// all land in the "User" preferences as strings.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		assertEquals(UserGetPwdActivity.class.getName(), clickAndNext(login, R.id.tv_getpassword).getComponent().getClassName());
		assertEquals(UserRegActivity.class.getName(), clickAndNext(login, R.id.tv_reg).getComponent().getClassName());
		type(login, R.id.et_mobile, "13800000000");
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.await("logged in", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		Map<String, ?> p = prefs();
		assertEquals("1", p.get("userid"));
		assertEquals("13800000000", p.get("Phone"));
		assertEquals("台州网友", p.get("nick"));
		assertEquals("张三", p.get("name"));
		assertEquals("1", p.get("gender"));
		assertEquals("http://app.news.example/img/face.png", p.get("faceurl"));
		// The seed account has no invite code bound, stored as an empty string.
		assertEquals("", p.get("appcode"));
	}

	@Test
	public void loginChecksAndWrongPassword() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// With both fields empty, two messages each end in a newline.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请填写手机号码！\n请输入密码！\n", dialogMessage());
		// Ten digits fails the format check; the password is filled, so only the phone message
		// shows.
		type(login, R.id.et_mobile, "1380000000");
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("手机号码不正确！\n", dialogMessage());
		type(login, R.id.et_mobile, "13800000000");
		type(login, R.id.et_pwd, "654321");
		// A wrong password reaches the server, which answers with a toast; the screen stays open
		// and no userid is stored.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.lgoin_error), TestSupport.await("toast", ShadowToast::getTextOfLatestToast));
		assertFalse(login.isFinishing());
		assertNull(prefs().get("userid"));
		pressBack(login);
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgotPasswordChecksAndReset() throws Exception {
		// After the reset, the account's password is the last code the server sent to the number,
		// so logging in with that code returns ret 1.
		String phone = newUser("old001");
		UserGetPwdActivity getPwd = Robolectric.buildActivity(UserGetPwdActivity.class).setup().get();
		getPwd.findViewById(R.id.tv_submit).performClick();
		assertEquals(getPwd.getString(R.string.sms_mobileempty), dialogMessage());
		// Twelve digits fails locally, and an unregistered number from newPhone gets the
		// not-exists toast from the server.
		type(getPwd, R.id.et_mobile, "138000000001");
		getPwd.findViewById(R.id.tv_submit).performClick();
		assertEquals(getPwd.getString(R.string.sms_mobilerror), dialogMessage());
		type(getPwd, R.id.et_mobile, newPhone());
		ShadowToast.reset();
		getPwd.findViewById(R.id.tv_submit).performClick();
		assertEquals(getPwd.getString(R.string.sms_mobilnotexists), TestSupport.await("toast", ShadowToast::getTextOfLatestToast));
		type(getPwd, R.id.et_mobile, phone);
		getPwd.findViewById(R.id.tv_submit).performClick();
		TestSupport.await("reset", getPwd::isFinishing);
		assertEquals(1, new JSONObject(new JsonHttp().UserLogin("UserLogin", phone, NewsServer.lastSmsCode(phone), "")).getInt("ret"));
	}

	@Test
	public void changePasswordThenLoginWithIt() throws Exception {
		// newUser stores the new account's preferences, so the centre and its change-password
		// screen act for that account.
		String phone = newUser("old001");
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		UserChangePwdActivity pwd = start(UserChangePwdActivity.class, clickAndNext(center, R.id.change_pw));
		type(pwd, R.id.et_newpassword1, "new002");
		type(pwd, R.id.et_newpasswrod2, "new002");
		pwd.findViewById(R.id.btn_submit).performClick();
		TestSupport.await("changed", pwd::isFinishing);
		JsonHttp http = new JsonHttp();
		// The old password now gets ret 2 and the new one ret 1.
		assertEquals(2, new JSONObject(http.UserLogin("UserLogin", phone, "old001", "")).getInt("ret"));
		assertEquals(1, new JSONObject(http.UserLogin("UserLogin", phone, "new002", "")).getInt("ret"));
	}

	@Test
	public void changeInfoPrefillsAndSaves() throws Exception {
		newUser("pw0001");
		String userid = (String) prefs().get("userid");
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		UserChangeInfoActivity info = start(UserChangeInfoActivity.class, clickAndNext(center, R.id.change_info));
		EditText nick = info.findViewById(R.id.et_nick);
		// The prefill comes from the server asynchronously; a new account's nick is that word
		// followed by its userid.
		TestSupport.await("prefill", () -> ("网友" + userid).equals(nick.getText().toString()));
		type(info, R.id.et_askname, "李四");
		type(info, R.id.et_nick, "小李" + userid);
		// The female button is saved as gender "2", both on the server and in the preferences.
		info.findViewById(R.id.rb_Female).performClick();
		info.findViewById(R.id.btn_save).performClick();
		TestSupport.await("saved", info::isFinishing);
		// GetUserProfile reads the server's copy, so the save is checked beyond the local
		// preferences.
		JSONObject profile = new JSONObject(new JsonHttp().GetUserProfile("GetUserProfile", Integer.parseInt(userid)))
				.getJSONObject("data");
		assertEquals("小李" + userid, profile.getString("nick"));
		assertEquals("李四", profile.getString("name"));
		assertEquals("2", profile.getString("gender"));
		assertEquals("小李" + userid, prefs().get("nick"));
		assertEquals("李四", prefs().get("name"));
		assertEquals("2", prefs().get("gender"));
	}

	@Test
	public void changePhoneWithSmsCode() throws Exception {
		// After the change, the new number logs in with the unchanged password and yields the same
		// userid.
		newUser("pw0001");
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		UserChangePhoneActivity change = start(UserChangePhoneActivity.class, clickAndNext(center, R.id.change_phone));
		String phone = newPhone();
		type(change, R.id.et_mobile, phone);
		Button code = change.findViewById(R.id.btn_code);
		code.performClick();
		TestSupport.await("countdown", () -> code.getText().toString().startsWith("重新获取验证码("));
		type(change, R.id.et_code, NewsServer.lastSmsCode(phone));
		change.findViewById(R.id.btn_submit).performClick();
		TestSupport.await("changed", change::isFinishing);
		JSONObject login = new JSONObject(new JsonHttp().UserLogin("UserLogin", phone, "pw0001", ""));
		assertEquals(prefs().get("userid"), login.getJSONObject("data").getString("userid"));
	}

	@Test
	public void accountFormChecksAndServerAnswers() throws Exception {
		newUser("pw0001");
		// The change-password checks run in order: empty password, then empty confirmation, then
		// mismatch. Only the first failing message is shown each time.
		UserChangePwdActivity pwd = Robolectric.buildActivity(UserChangePwdActivity.class).setup().get();
		pwd.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入登录密码。\n", dialogMessage());
		type(pwd, R.id.et_newpassword1, "abc");
		pwd.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入确认密码。\n", dialogMessage());
		type(pwd, R.id.et_newpasswrod2, "abd");
		pwd.findViewById(R.id.btn_submit).performClick();
		assertEquals("登录密码与确认密码不一致，请重新输入。\n", dialogMessage());

		UserChangeInfoActivity info = Robolectric.buildActivity(UserChangeInfoActivity.class).setup().get();
		EditText nick = info.findViewById(R.id.et_nick);
		TestSupport.await("prefill", () -> nick.length() > 0);
		assertFalse(((RadioButton) info.findViewById(R.id.rb_Male)).isChecked()); // new users have gender "0"
		// With gender "0" neither button is checked, so save stops at the gender message before
		// looking at the nick.
		info.findViewById(R.id.btn_save).performClick();
		assertEquals("请选择性别。\n", dialogMessage());
		// Once a gender is chosen, the emptied nick is the next check to fail.
		type(info, R.id.et_nick, "");
		info.findViewById(R.id.rb_Male).performClick();
		info.findViewById(R.id.btn_save).performClick();
		assertEquals("请输入昵称。\n", dialogMessage());
		// This is the seed account's nick from the login test, so the server refuses it as taken.
		type(info, R.id.et_nick, "台州网友");
		ShadowToast.reset();
		info.findViewById(R.id.btn_save).performClick();
		assertEquals(info.getString(R.string.user_nickexists), TestSupport.await("toast", ShadowToast::getTextOfLatestToast));
		assertFalse(info.isFinishing());
		assertEquals("网友" + prefs().get("userid"), prefs().get("nick")); // the refused nick is not stored
		// Gender stays "0" too, although Male was clicked before the refused save.
		assertEquals("0", prefs().get("gender"));

		UserChangePhoneActivity phone = Robolectric.buildActivity(UserChangePhoneActivity.class).setup().get();
		// The phone screen first gets local checks: an empty number on the code button, then a
		// five-digit number and a missing code on submit. After that come server answers for no
		// code requested, wrong code, and the seed account's number.
		phone.findViewById(R.id.btn_code).performClick();
		assertEquals(phone.getString(R.string.sms_mobileempty), dialogMessage());
		type(phone, R.id.et_mobile, "10086");
		phone.findViewById(R.id.btn_submit).performClick();
		assertEquals(phone.getString(R.string.sms_mobilerror), dialogMessage());
		String mobile = newPhone();
		type(phone, R.id.et_mobile, mobile);
		phone.findViewById(R.id.btn_submit).performClick();
		assertEquals(phone.getString(R.string.sms_codeempty), dialogMessage());
		type(phone, R.id.et_code, "123456");
		ShadowToast.reset();
		phone.findViewById(R.id.btn_submit).performClick();
		assertEquals(phone.getString(R.string.sms_codeout), TestSupport.await("toast", ShadowToast::getTextOfLatestToast));
		// The code is requested directly, so the server has one to compare the wrong code against.
		new JsonHttp().PostSMS("PostSMS", mobile);
		type(phone, R.id.et_code, wrong(NewsServer.lastSmsCode(mobile)));
		ShadowToast.reset();
		phone.findViewById(R.id.btn_submit).performClick();
		assertEquals(phone.getString(R.string.sms_coderr), TestSupport.await("toast", ShadowToast::getTextOfLatestToast));
		// Switching to the seed account's number draws the not-valid toast instead.
		type(phone, R.id.et_mobile, "13800000000");
		ShadowToast.reset();
		phone.findViewById(R.id.btn_submit).performClick();
		assertEquals(phone.getString(R.string.sms_mobilnotvalid), TestSupport.await("toast", ShadowToast::getTextOfLatestToast));
		assertFalse(phone.isFinishing());
	}

	@Test
	public void changeFaceUploadsPickedPicture() throws Exception {
		newUser("pw0001");
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// The upload button opens a chooser that wraps an image GET_CONTENT; the picked file is
		// fed back as if the picker answered.
		UserChangeFaceActivity face = start(UserChangeFaceActivity.class, clickAndNext(center, R.id.upload_photo));
		face.findViewById(R.id.btn_uploadface).performClick();
		IntentForResult chooser = shadowOf(face).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(face).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(png()));
		// The lambda returns null until the preferences hold an upload url, and await hands back
		// the url it found.
		String url = TestSupport.await("face url", () -> {
			String u = (String) prefs().get("faceurl");
			return u != null && u.startsWith("http://app.news.example/upload/") ? u : null;
		});
		ImageView shown = face.findViewById(R.id.user_face);
		TestSupport.await("face shown", () -> shows(shown, url));
		// The server's profile carries the same url.
		assertEquals(url, new JSONObject(new JsonHttp().UserLogin("UserLogin", (String) prefs().get("Phone"), "pw0001", ""))
				.getJSONObject("data").getString("faceurl"));

		NewsServer.stop(); // the upload fails: UploadUtil hands what=0 and its message to the screen
		ShadowToast.reset();
		shadowOf(face).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(png()));
		assertEquals("上传失败，请检查您的网络状况！", TestSupport.await("toast", ShadowToast::getTextOfLatestToast));
		// A failed upload keeps the previous url.
		assertEquals(url, prefs().get("faceurl"));

		HttpServer portal = BaoliaoTest.portal("json-app.news.example"); // an answer that is no XML: the same, and the dialog goes
		try {
			ShadowToast.reset();
			shadowOf(face).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(png()));
			assertEquals("上传失败，请检查您的网络状况！", TestSupport.await("toast", ShadowToast::getTextOfLatestToast));
			// The progress dialog shown during the upload is closed after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Stopped in finally so the portal's port is freed even when an assertion fails.
			portal.stop(0);
		}
		assertEquals(url, prefs().get("faceurl"));
	}

	@Test
	public void inviteButtonOpensInvitePageWithToken() {
		// Given the application context, since no screen exists yet.
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		Intent page = clickAndNext(center, R.id.btn_invite);
		assertEquals(LinkNewsActivity.class.getName(), page.getComponent().getClassName());
		String link = page.getStringExtra("linkurl");
		// uk may be any value without an ampersand; the share url carries no uk at all.
		assertTrue(link, link.matches("http://m-app\\.news\\.example/index\\.php/Rbinvite/my\\?uk=[^&]+&from=tznews"));
		assertEquals("http://m-app.news.example/index.php/Rbinvite/my?from=tznews", page.getStringExtra("shareurl"));
	}

	@Test
	public void logoutAsksThenClearsPrefs() {
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", prefs().get("userid"));
		center.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().isEmpty());
		assertTrue(center.isFinishing());
	}

	// ---- helpers

	private static String newPhone() {
		// Prefixes 139 to eight zero-padded digits. For example, serial 12346 gives 12346 × 7919 =
		// 97767974, so the number is "13997767974". The product stays below the int range while
		// serial is under about 271000.
		return String.format("139%08d", ++serial * 7919 % 100000000);
	}

	/** Registers a new user through the server calls the register screen makes and stores the prefs login stores. */
	private static String newUser(String password) throws Exception {
		// The code is requested and validated before UserReg, which must answer ret 1.
		String phone = newPhone();
		JsonHttp http = new JsonHttp();
		http.PostSMS("PostSMS", phone);
		http.ValidSMS("ValidSMS", phone, NewsServer.lastSmsCode(phone));
		assertEquals(1, new JSONObject(http.UserReg("UserReg", phone, password, "")).getInt("ret"));
		JSONObject data = new JSONObject(http.UserLogin("UserLogin", phone, password, "")).getJSONObject("data");
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("Phone", phone);
		// Every value is read as a string, matching what the screens read back.
		for (String key : new String[] {"userid", "nick", "name", "faceurl", "gender", "appcode"}) {
			editor.putString(key, data.getString(key));
		}
		// commit writes synchronously, so a screen built right after sees the account.
		editor.commit();
		return phone;
	}

	/**
	 * getAll returns the current entries; it is empty after logout.
	 */
	private static Map<String, ?> prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).getAll();
	}

	/**
	 * getNextStartedActivity takes the intent off the shadow's queue, so each call reads the one
	 * started by this click; a click that starts nothing fails here.
	 */
	private static Intent clickAndNext(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/**
	 * Checks that the intent targets the expected screen before building that screen from it.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Resets the shadow so a later call cannot return this same dialog again.
	 */
	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		ShadowAlertDialog.reset();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * The toast shadow is cleared first so the wait returns only the answer to this submit; submit
	 * must be enabled again afterwards.
	 */
	private static String submitAndToast(UserRegActivity reg) {
		ShadowToast.reset();
		reg.findViewById(R.id.btn_submit).performClick();
		String text = TestSupport.await("toast", ShadowToast::getTextOfLatestToast);
		assertTrue(reg.findViewById(R.id.btn_submit).isEnabled());
		return text;
	}

	private static void pressBack(Activity activity) {
		// Calls onKeyDown directly, as the key handling of the screen under test decides what back
		// does.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The result always differs from code: "111111" for "000000", otherwise "000000".
	 */
	private static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	/** The view shows the picture the app's image cache holds for the url. */
	private static boolean shows(ImageView view, String url) {
		// Compares bitmap identity with the cached one, so a picture decoded separately from the
		// cache does not count; a missing cache entry gives false.
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && MemoryCache.get(url) != null && ((BitmapDrawable) d).getBitmap() == MemoryCache.get(url);
	}

	/** A file Uri of a PNG, as the system picker would answer. */
	private static Uri png() throws Exception {
		// An 8 by 8 RGB image written with the JVM's ImageIO to a temp file, which is deleted when
		// the JVM exits.
		File file = File.createTempFile("face", ".png");
		file.deleteOnExit();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
		return Uri.fromFile(file);
	}
}
