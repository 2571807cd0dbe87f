package com.fenletro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenletro.sdk.activity.FindPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.SdkServer;

/**
 * Drives FindPwdActivity, which shows FindPwdView through MiddleManager. The tests go through its
 * field checks, a reset by SMS to BOUND_PHONE, and leaving the screen while a code request is
 * still running.
 */
public class FindPwdTest extends SdkTestCase {

	private FindPwdActivity activity;

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private void press(int id, String toast) throws InterruptedException {
		press(activity.findViewById(id));
		waitForToast(toast);
	}

	@Test
	public void checksItsFields() throws Exception {
		activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		// get_code checks only the phone. reset_pwd first checks that the phone, the code and the
		// new password are not empty, and only then checks the phone's format, so the 10-digit
		// number is refused last.
		press(R.id.get_code, "请输入已绑定的手机号");
		type(R.id.edit_phone, "2390000000");
		press(R.id.get_code, "手机号格式不正确");
		type(R.id.edit_phone, "");
		press(R.id.reset_pwd, "手机号不能为空");
		type(R.id.edit_phone, "2390000000");
		press(R.id.reset_pwd, "验证码不能为空");
		type(R.id.edit_code, "123456");
		press(R.id.reset_pwd, "密码不能为空");
		type(R.id.edit_new_pwd, "abcdef");
		press(R.id.reset_pwd, "手机号格式不正确");
		type(R.id.edit_phone, "19900000007");
		// A well-formed but unbound number passes the local checks and is refused by the server.
		press(R.id.get_code, "该手机号未绑定账号");
	}

	@Test
	public void resetsThePasswordByTheBoundPhone() throws Exception {
		activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(R.id.edit_phone, SdkServer.BOUND_PHONE);
		press(R.id.get_code, "我们已向您的手机发送短信验证码,请注意查收");
		assertEquals("0", ((TextView) activity.findViewById(R.id.get_code_s)).getText().toString());
		type(R.id.edit_code, "000000x");
		type(R.id.edit_new_pwd, "reset99");
		press(R.id.reset_pwd, "验证码错误");
		type(R.id.edit_code, server.smsCode(SdkServer.BOUND_PHONE));
		// A successful reset finishes the activity, and the new password logs in to BOUND_CODE.
		press(R.id.reset_pwd, "重置成功");
		assertTrue(activity.isFinishing());
		assertLogsIn(SdkServer.BOUND_CODE, "reset99");
	}

	@Test
	public void leavingTheViewStopsTheCountdown() throws Exception {
		activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(R.id.edit_phone, SdkServer.BOUND_PHONE);
		View code = activity.findViewById(R.id.get_code);
		TextView countdown = (TextView) activity.findViewById(R.id.get_code_s);
		code.performClick();
		// Back is pressed before the request answers and finishes the activity. The request still
		// completes and shows its toast, but the get-code button returns and the countdown field
		// stays empty, so no countdown runs on the closed screen.
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
		waitForToast("我们已向您的手机发送短信验证码,请注意查收");
		waitFor(() -> code.getVisibility() == View.VISIBLE);
		assertEquals("", countdown.getText().toString());
	}
}
