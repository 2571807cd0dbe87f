/*
 * Drives the account tab of ContentActivity (extra index 1). Tests open SEED_CODE with no contact
 * and BOUND_CODE with BOUND_PHONE, and OTHER_PHONE is bound to another account. open sets the
 * login state the game would, and row taps a row and takes the newest dialog. Each test walks one
 * dialog's checks in the order the SDK makes them, and every step is confirmed by its toast. SMS
 * codes come from server.smsCode for the number the code was sent to.
 */
package com.fenletro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenletro.sdk.activity.ContentActivity;
import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.domain.Regist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.DbManager;
import org.xutils.x;

import stubs.SdkServer;

public class AccountTest extends SdkTestCase {

	private ContentActivity activity;

	/** what the game's login sets, then the account tab */
	private void open(String code, String password, String phone) {
		// contact "" stands for an account with no bound phone; the binding and password rows
		// branch on it.
		Global.userName = code;
		Global.password = password;
		Global.contact = phone;
		RuntimeEnvironment.getApplication().getSharedPreferences("currentlogin_file", Context.MODE_PRIVATE).edit()
				.putString("current_name", code).putString("current_password", password).commit();
		// Built after the state is set, because the tab reads it when it is created.
		activity = Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("index", 1)).setup().get();
	}

	private Dialog row(int id) {
		activity.findViewById(id).performClick();
		// Lets the click's posted work run so the dialog it opens exists before getLatestDialog.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	/** presses the button and waits for the toast it brings */
	private static void press(Dialog dialog, int id, String toast) throws InterruptedException {
		press(dialog.findViewById(id));
		waitForToast(toast);
	}

	@Test
	public void bothRowsShowTheNoticeWhenNotLoggedIn() {
		// Built without open, so this test sets no login state of its own; both rows must answer
		// with a notice dialog that its cancel button closes.
		activity = Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("index", 1)).setup().get();
		for (int id : new int[] { R.id.icon_ac_bind, R.id.icon_ac_change }) {
			Dialog notice = row(id);
			assertTrue(notice.isShowing());
			notice.findViewById(R.id.icon_gift_dialog_cancel).performClick();
			assertFalse(notice.isShowing());
		}
	}

	@Test
	public void bindPhoneChecksItsFields() throws Exception {
		open(SdkServer.SEED_CODE, SdkServer.SEED_PASSWORD, "");
		Dialog bind = row(R.id.icon_ac_bind);
		assertEquals(SdkServer.SEED_CODE, text(bind, R.id.icon_bangding_name));
		// The checks run in this order: an empty phone, then an 11-digit number starting with 12,
		// which is refused, then OK pressed with no code. Only a well-formed number gets an SMS,
		// and a wrong code leaves the dialog open.
		press(bind, R.id.icon_bangding_vc_image, "请输入手机号!");
		type(bind, R.id.icon_bangding_ph_vc, "12345678901");
		press(bind, R.id.icon_bangding_vc_image, "手机号不合法");
		press(bind, R.id.icon_bangding_ok, "请输入验证码");
		type(bind, R.id.icon_bangding_ph_vc, "13900000001");
		press(bind, R.id.icon_bangding_vc_image, "我们已向您的手机发送短信验证码,请注意查收");
		type(bind, R.id.icon_bangding_input_vc, "wrong");
		press(bind, R.id.icon_bangding_ok, "验证码错误");
		assertTrue(bind.isShowing());
	}

	@Test
	public void bindsAPhone() throws Exception {
		open(SdkServer.SEED_CODE, SdkServer.SEED_PASSWORD, "");
		Dialog bind = row(R.id.icon_ac_bind);
		type(bind, R.id.icon_bangding_ph_vc, "19900000001");
		press(bind, R.id.icon_bangding_vc_image, "我们已向您的手机发送短信验证码,请注意查收");
		// Right after the SMS toast, the countdown field reads "0".
		assertEquals("0", text(bind, R.id.icon_bangding_vc_s));
		type(bind, R.id.icon_bangding_input_vc, server.smsCode("19900000001"));
		press(bind, R.id.icon_bangding_ok, "绑定手机成功");
		assertEquals("19900000001", Global.contact);
		assertFalse(bind.isShowing());

		// opened again: the masked number and the change button
		bind = row(R.id.icon_ac_bind);
		// The reopened dialog masks the middle four digits: "199" + "****" + "0001" from
		// 19900000001. It also offers the change-binding button, since contact is now set.
		assertEquals("199****0001", text(bind, R.id.icon_bangding_ph_vc));
		assertEquals(View.VISIBLE, bind.findViewById(R.id.Changethebinding).getVisibility());
	}

	@Test
	public void bindsANumberBoundElsewhereAfterTheConfirmDialog() throws Exception {
		open(SdkServer.SEED_CODE, SdkServer.SEED_PASSWORD, "");
		Dialog bind = row(R.id.icon_ac_bind);
		type(bind, R.id.icon_bangding_ph_vc, SdkServer.OTHER_PHONE);
		press(bind.findViewById(R.id.icon_bangding_vc_image));
		// A number bound elsewhere first raises a confirm alert; only its positive button goes on
		// to send the SMS.
		AlertDialog confirm = waitForAlert(null);
		assertEquals("该手机号已绑定其他账号", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("我们已向您的手机发送短信验证码,请注意查收");
		type(bind, R.id.icon_bangding_input_vc, server.smsCode(SdkServer.OTHER_PHONE));
		press(bind, R.id.icon_bangding_ok, "绑定手机成功");
		assertEquals(SdkServer.OTHER_PHONE, Global.contact);
	}

	/**
	 * Opens the change dialog from the bind dialog, which closes. It checks the masked old number
	 * built from Global.contact the same way as above, and requests an SMS; the code for that SMS
	 * later comes from the old number.
	 */
	private Dialog openChangeBinding() throws Exception {
		Dialog bind = row(R.id.icon_ac_bind);
		bind.findViewById(R.id.Changethebinding).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog change = ShadowDialog.getLatestDialog();
		assertFalse(bind.isShowing());
		assertEquals(Global.contact.substring(0, 3) + "****" + Global.contact.substring(7), text(change, R.id.icon_oldPhoneNum));
		press(change, R.id.icon_bangding_change, "我们已向您的手机发送短信验证码,请注意查收");
		return change;
	}

	@Test
	public void changesTheBoundPhoneAfterItsChecks() throws Exception {
		open(SdkServer.BOUND_CODE, SdkServer.BOUND_PASSWORD, SdkServer.BOUND_PHONE);
		Dialog change = openChangeBinding();
		// The checks run in this order: an empty new phone, then the 7-digit "1390000", which is
		// refused as invalid, then a missing code.
		press(change, R.id.icon_changebang_ok, "请输入新手机号!");
		type(change, R.id.icon_newPhoneNum, "1390000");
		press(change, R.id.icon_changebang_ok, "新手机号不合法");
		type(change, R.id.icon_newPhoneNum, "13900000009");
		press(change, R.id.icon_changebang_ok, "请输入验证码");
		type(change, R.id.icon_changebang_input_vc, server.smsCode(SdkServer.BOUND_PHONE));
		press(change, R.id.icon_changebang_ok, "更改绑定手机成功");
		assertEquals("13900000009", Global.contact);

		// A second change starts from the new number, so the SMS code is now the one sent to
		// 13900000009, and moving to OTHER_PHONE needs the confirm alert first.
		change = openChangeBinding();
		type(change, R.id.icon_newPhoneNum, SdkServer.OTHER_PHONE);
		type(change, R.id.icon_changebang_input_vc, server.smsCode("13900000009"));
		press(change.findViewById(R.id.icon_changebang_ok));
		waitForAlert(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("更改绑定手机成功");
		assertEquals(SdkServer.OTHER_PHONE, Global.contact);
	}

	@Test
	public void changePasswordNeedsABoundPhone() throws Exception {
		open(SdkServer.SEED_CODE, SdkServer.SEED_PASSWORD, "");
		// With contact empty, only a toast follows and no dialog is checked.
		press(activity.findViewById(R.id.icon_ac_change));
		waitForToast("请先绑定手机!");
	}

	@Test
	public void changesThePasswordAfterTheSmsCheck() throws Exception {
		open(SdkServer.BOUND_CODE, SdkServer.BOUND_PASSWORD, SdkServer.BOUND_PHONE);
		// The account is stored in userInfo.db up front so the final check can find its updated
		// row.
		Regist saved = new Regist();
		saved.code = SdkServer.BOUND_CODE;
		saved.password = SdkServer.BOUND_PASSWORD;
		DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("userInfo.db"));
		db.saveOrUpdate(saved);

		Dialog sms = row(R.id.icon_ac_change);
		press(sms, R.id.GetverificationNext, "请输入验证码");
		press(sms, R.id.Getverificationcode, "我们已向您的手机发送短信验证码,请注意查收");
		type(sms, R.id.Getcode, "000000x");
		press(sms, R.id.GetverificationNext, "验证码错误");
		type(sms, R.id.Getcode, server.smsCode(SdkServer.BOUND_PHONE));
		press(sms.findViewById(R.id.GetverificationNext));
		// A correct code closes the SMS dialog and opens the form, prefilled with Global.userName
		// and Global.password.
		waitFor(() -> !sms.isShowing());
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals(SdkServer.BOUND_CODE, text(form, R.id.lewan_change_username));
		assertEquals(SdkServer.BOUND_PASSWORD, text(form, R.id.lewan_change_oldps));

		// The form checks run in this order: an empty new password, then a new password under six
		// characters (five here), then an empty old password, then an empty user name. The
		// server's wrong-old-password answer comes only after all of these pass.
		press(form, R.id.lewan_change_submit_btn, "新设置的密码不能为空");
		type(form, R.id.lewan_change_newps, "12345");
		press(form, R.id.lewan_change_submit_btn, "新设置的密码不能小于六位");
		type(form, R.id.lewan_change_oldps, "");
		press(form, R.id.lewan_change_submit_btn, "密码不能为空");
		type(form, R.id.lewan_change_username, "");
		press(form, R.id.lewan_change_submit_btn, "用户名不能为空");
		type(form, R.id.lewan_change_username, SdkServer.BOUND_CODE);
		type(form, R.id.lewan_change_oldps, "bad-old");
		type(form, R.id.lewan_change_newps, "newpass1");
		press(form, R.id.lewan_change_submit_btn, "原密码错误");
		type(form, R.id.lewan_change_oldps, SdkServer.BOUND_PASSWORD);
		press(form, R.id.lewan_change_submit_btn, "密码修改成功");

		// Success updates the password in all three places the login state lives, and the new
		// password logs in.
		assertEquals("newpass1", Global.password);
		assertEquals("newpass1", activity.getSharedPreferences("currentlogin_file", Context.MODE_PRIVATE).getString("current_password", null));
		assertEquals("newpass1", db.findById(Regist.class, SdkServer.BOUND_CODE).password);
		assertLogsIn(SdkServer.BOUND_CODE, "newpass1");
	}
}
