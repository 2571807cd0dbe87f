/*
 * Drives a password-reset screen: the user enters a bound phone number, requests an SMS code, then
 * submits that code with a new password. init inflates the layout and binds widgets by resource
 * name, and setListener routes the three buttons to onClick. onClick validates input and posts
 * form requests through xUtils, showing a dialog until a callback closes it. A successful code
 * request swaps the code button for the code_s label and starts codetime, whose background thread
 * sends seconds to mHandler on the main thread. onPause sets the shared flag that ends that
 * countdown early.
 */
package com.fenletro.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.sdk.manager.MiddleManager;
import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.util.MD5;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("HandlerLeak") 
public class FindPwdView extends BaseView {

	public FindPwdView(Context context) {
		super(context);
	}

	private Button back; 
	private EditText phone;
	private Button code;
	private TextView code_s;
	private EditText code_txt;
	private EditText new_pwd;
	private Button reset;
	
	@Override
	protected void init() {
		// Layout and widget ids are looked up by name through FileUtil, so every name used here
		// must exist in the packaged resources.
		showInMiddle = (ViewGroup)View.inflate(context, FileUtil.getResIdFromFileName(context, "layout", "lewan_find_pwd_port"), null);	
		back = (Button) findViewById(FileUtil.getResIdFromFileName(context, "id", "back"));
		code= (Button) findViewById(FileUtil.getResIdFromFileName(context, "id", "get_code"));
		reset= (Button) findViewById(FileUtil.getResIdFromFileName(context, "id", "reset_pwd"));
		phone = (EditText) findViewById(FileUtil.getResIdFromFileName(context, "id", "edit_phone"));
		code_txt= (EditText) findViewById(FileUtil.getResIdFromFileName(context, "id", "edit_code"));
		new_pwd= (EditText) findViewById(FileUtil.getResIdFromFileName(context, "id", "edit_new_pwd"));
		code_s= (TextView) findViewById(FileUtil.getResIdFromFileName(context, "id", "get_code_s"));
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		code.setOnClickListener(this);
		reset.setOnClickListener(this);
	}

	@Override
	public int getID() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared by identity against the three buttons registered in
		// setListener.
		if(v == back){
			MiddleManager.getInstance().goBack();
		}else if(v == code){
			final String phoneNum = phone.getText().toString().trim();
			if(TextUtils.isEmpty(phoneNum)){
				showToast("请输入已绑定的手机号");
				return;
			}
			// Emptiness is checked before format, so a blank field gets its own message rather
			// than the format error.
			if(!isMobileNum(phoneNum)){
				showToast("手机号格式不正确");
				return;
			}
			// The dialog stays up until onSuccess or onError calls closeDialog.
			showDialog();
			RequestParams params = new RequestParams(
					"http://203.0.113.10:8086/mobile/user/verifycodeByphone.html");
			params.addBodyParameter("phoneNum", phoneNum);
			params.addBodyParameter("currentcodenumb", "12590");
			x.http().post(params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					closeDialog();
					try {
						// A reply without a boolean "success" key throws JSONException, which is
						// only printed, so the user sees no toast.
						JSONObject JSON = new JSONObject(result);
						boolean suc = JSON.getBoolean("success");
						if (suc) {
							// Hiding the button while code_s shows the countdown blocks another
							// code request until the count reaches 0.
							code.setVisibility(View.GONE);
							code_s.setVisibility(View.VISIBLE);
							showToast("我们已向您的手机发送短信验证码,请注意查收");
							codetime();
						}else {
							showToast(JSON.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallBack) {
					closeDialog();
					// Only HttpException carries a status code: 500 and above shows the
					// server-busy toast, while any other status or failure type shows the
					// connectivity message.
					if (ex instanceof HttpException) {
						HttpException httpEx = (HttpException) ex;
						// 获取服务器不响应的错误码
						if (httpEx.getCode() >= 500) {
							showToast("服务器繁忙");
						} else {
							showToast("网络异常,请检查您的网络连接是否打开");
						}
					} else {
						showToast("网络异常,请检查您的网络连接是否打开");
					}

				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}

			});
		}else if(v == reset){
			final String phoneNum = phone.getText().toString().trim();
			String code = code_txt.getText().toString().trim();
			String password= new_pwd.getText().toString().trim();
			// Blank fields are reported in field order before the format check, so "12345" with
			// code and password filled gets the format error.
			if(TextUtils.isEmpty(phoneNum)){
				showToast("手机号不能为空");
				return;
			}
			if(TextUtils.isEmpty(code)){
				showToast("验证码不能为空");
				return;
			}
			if(TextUtils.isEmpty(password)){
				showToast("密码不能为空");
				return;
			}
			if(!isMobileNum(phoneNum)){
				showToast("手机号格式不正确");
				return;
			}
			showDialog();
			RequestParams params = new RequestParams(
					"http://203.0.113.10:8086/mobile/user/resetPwd.html");
			params.addBodyParameter("phoneNum", phoneNum);
			params.addBodyParameter("verifyCode", code);
			params.addBodyParameter("currentcodenumb", "12590");
			// The server receives the MD5.md5 result of the trimmed entry, not the typed text.
			params.addBodyParameter("password", MD5.md5(password));
			x.http().post(params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					closeDialog();
					try {
						JSONObject JSON = new JSONObject(result);
						boolean suc = JSON.getBoolean("success");
						if (suc) {
							showToast("重置成功");
							// On success the screen leaves through MiddleManager.goBack, the same
							// way the back button does.
							MiddleManager.getInstance().goBack();
						}else {
							showToast(JSON.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallBack) {
					closeDialog();
					if (ex instanceof HttpException) {
						HttpException httpEx = (HttpException) ex;
						// 获取服务器不响应的错误码
						if (httpEx.getCode() >= 500) {
							showToast("服务器繁忙");
						} else {
							showToast("网络异常,请检查您的网络连接是否打开");
						}
					} else {
						showToast("网络异常,请检查您的网络连接是否打开");
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}

			});
		}
	}
	// 判断是否是合法的电话号码(11位)
	private boolean isMobileNum(String num) {
		// Requires exactly 11 digits starting with 1 and then 3–9: "13812345678" passes,
		// "12812345678" fails on the second digit, and "1381234567" fails on length.
		Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}
	/**
	 * Marked volatile because onPause writes it on the main thread while the countdown thread
	 * reads it once per second.
	 */
	private volatile boolean flag=false;
	@Override
	public void onPause() {
		super.onPause();
		flag=true;
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj holds the remaining seconds as a boxed Integer; the message carrying 0 swaps
			// the label back for the button.
			if (msg.what == 1) {
				int number = (Integer) msg.obj;
				code_s.setText(number + "");
				if(number==0){
					code.setVisibility(View.VISIBLE);
					code_s.setVisibility(View.GONE);
				}
			}
		};
	};
	/**
	 * 验证码倒计时
	 */
	private void codetime() {
		new Thread() {
			@Override
			public void run() {
				// Sends 61 values, from 60 down to 0, one second apart, so the button returns
				// about 60 seconds after a successful request.
				for (int i = 60; i >= 0; i--) {
					// Once paused, the button is restored through a posted Runnable and the loop
					// stops instead of counting down to 0.
					if (flag) {
						// 界面操作需回到主线程
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								code.setVisibility(View.VISIBLE);
								code_s.setVisibility(View.GONE);
							}
						});
						break;
					}
					// 给Handler发消息,将倒计时显示到 code_s 上
					Message message = Message.obtain();
					message.what = 1; // 消息标识
					message.obj = i; // 倒计时时间
					mHandler.sendMessage(message);
					SystemClock.sleep(1000);
				}
			}
		}.start();

	}
}
