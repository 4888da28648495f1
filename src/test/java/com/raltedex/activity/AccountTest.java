/*
 * Robolectric tests of logging in and changing the password against the stub server. The helpers
 * fill a screen's fields, press its button and settle until the screen's task ends. The tests then
 * check the saved user, the toast or alert shown and whether the screen closed.
 */
package com.raltedex.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.raltedex.o2o.xike.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {
	private static void type(Activity a, int id, String s) {
		((EditText) find(a, id)).setText(s);
	}

	/**
	 * Types the fixed login email and the given password; per the tests below, 123456 is accepted
	 * and bad is refused.
	 */
	private MineActivity login(String pwd) {
		MineActivity m = start(MineActivity.class);
		type(m, R.id.login_email, "demo@xike.com");
		type(m, R.id.login_pwd, pwd);
		find(m, R.id.login_btn).performClick();
		settle(m);
		return m;
	}

	private EditAccountActivity edit(String old, String pwd, String cfm) {
		// Stores user 2 with password abcdef, which the old-password field is compared against.
		app.setUserInfo(2, "test@xike.com", "abcdef", 0);
		EditAccountActivity e = start(EditAccountActivity.class);
		assertEquals("test@xike.com", ((TextView) find(e, R.id.user_email)).getText().toString());
		type(e, R.id.user_password, old);
		type(e, R.id.new_user_password, pwd);
		type(e, R.id.cfm_user_password, cfm);
		find(e, R.id.upd_btn).performClick();
		settle(e);
		return e;
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void login() {
		// A good password saves user id 1, the email and the password and closes the screen; a
		// refused one leaves id 0 and the screen open.
		MineActivity m = login("123456");
		assertEquals(1, app.getUser_id());
		assertEquals("demo@xike.com", app.getUser_name());
		assertEquals("123456", app.getUser_pwd());
		assertTrue(m.isFinishing());
	}

	@Test
	public void loginRefused() {
		MineActivity m = login("bad");
		assertEquals("用户名或密码错误", toast());
		assertEquals(0, app.getUser_id());
		assertFalse(m.isFinishing());
	}

	@Test
	public void changePassword() {
		EditAccountActivity e = edit("abcdef", "654321", "654321");
		assertEquals("密码更新成功", toast());
		assertEquals("654321", app.getUser_pwd());
		assertTrue(e.isFinishing());
	}

	@Test
	public void changePasswordChecks() throws Exception {
		// An empty old password and mismatched new passwords are rejected by alerts; a wrong old
		// password is rejected by toast and leaves the stored password unchanged.
		edit("", "1", "1");
		assertEquals("请输入原始密码", alert());
		edit("x", "1", "2");
		assertEquals("密码输入不一致", alert());
		EditAccountActivity e = edit("wrong", "1", "1");
		assertEquals("原始密码错误", toast());
		assertEquals("abcdef", app.getUser_pwd());
		assertFalse(e.isFinishing());
		// A server replying {} lacks the expected keys, so the screen reports an error and must
		// still close its loading dialog.
		serve(replying("{}"));
		edit("abcdef", "1", "1");
		assertEquals("处理过程发生错误!", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
