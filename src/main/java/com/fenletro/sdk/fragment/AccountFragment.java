/*
 * Runs an account screen with two entry rows: one opens a phone-binding flow and the other a
 * password-change flow. Each flow is a chain of dialogs that are created on first use, and every
 * dialog button is routed through the single onClick dispatcher. Each step sends form data with
 * xUtils and reads a JSON reply with a boolean "success" and a "msg" string. On success it opens
 * the next dialog or updates the shared Global.userName, contact and password values. Buttons that
 * request verification codes start a background countdown thread that drives mHandler once a
 * second, and the password flow also saves the new credentials to SharedPreferences and the local
 * userInfo.db table.
 */
package com.fenletro.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.domain.Regist;
import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.util.MD5;
import com.fenletro.sdk.wedgit.MyDialog;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The lint suppression covers mHandler, an anonymous Handler subclass that holds a reference to
 * this fragment.
 */
@SuppressLint("HandlerLeak")
public class AccountFragment extends BaseFragment implements OnClickListener{

	/**
	 * The two rows inflated in onCreateView; onClick tells them apart from dialog buttons by
	 * comparing object references.
	 */
	private RelativeLayout acChange;
	private RelativeLayout acBind;

	/**
	 * Each MyDialog field is built once and then reused, so the view fields read from it stay
	 * valid across later show() calls. Those view fields stay null until their dialog is first
	 * shown.
	 */
	private MyDialog bindPhoneDialog;
	private MyDialog bindchangeDialog;
	//账号绑定dialog视图
	private EditText bindAccount;
	/**
	 * Disabled while a code request is in progress. It is enabled again by the confirm dialog's
	 * cancel button, or by reopening the dialog while no phone is bound.
	 */
	private EditText bindPhNum;
	private EditText bindInputVc;
	private Button bindVc;
	private Button bindCancel;
	private Button bindOk;
	/**
	 * Label that shows the remaining countdown seconds in place of bindVc.
	 */
	private TextView bindVc_s;
	
	/**
	 *  绑定手机修改dialog视图
	 */
	private Button upd_bindPhone_getcode;
	/**
	 * Looked up by the same view id as upd_bindPhone_s, so both fields point to one label.
	 * getupdBindNum shows it through this field, while the countdown writes into it and hides it
	 * through the other.
	 */
	private TextView upd_bindPhone_getcode_s;
	private Button upd_bindPhone_cancel;
	private Button upd_bindPhone_ok;
	private TextView upd_bindPhone_s;
	private EditText upd_bindPhone_code;
	
	
	/**
	 * Read when the change is submitted, and read again by the type 2 confirm dialog when the
	 * server asks for confirmation.
	 */
	private EditText newPhoneNum;
	private TextView oldPhoneNum;
	private View bind_linear;
	private Button bindchange;
	/*弹窗*/
	private MyDialog chagePwdDialog;
	private MyDialog chagePwdCodeDialog;
	private Button code;
	private TextView code_s;
	private Button GetNext;
	private Button Getcancel;
	private EditText Getcode;
	private TextView codetitle;
	//修改密码dialog的视图
	private EditText editUser;
	private EditText editOldPs;
	private EditText editNewPs;
	private Button submit;
	
	/**
	 * Loaded lazily by putCurrentUser and getCurrentUser, which both need an attached activity.
	 */
	private SharedPreferences spUser;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Set from bindPhNum when a code is requested and again when the bind is confirmed.
	 * getBindNum, sendContinueBindPhone and doBandSubmit read it, and it is copied into
	 * Global.contact after a successful bind.
	 */
	private String phoneNumber="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
 
		// Layout and view ids are looked up by type and name through FileUtil at runtime, so these
		// names must exist among the app's resources.
		ViewGroup root = (ViewGroup) inflater.inflate(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_icon_ac"), null);
		acChange = (RelativeLayout) root.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_ac_change" ));
		acBind = (RelativeLayout) root.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_ac_bind" ));
		acChange.setOnClickListener(this);
		acBind.setOnClickListener(this);
		return root;
	}

	/**
	 * Every dialog button registers this fragment as its listener, so each branch below matches
	 * one button by reference. A field whose dialog was never built is null and never equals a
	 * clicked view.
	 */
	@Override
	public void onClick(View v) {

		if(v==acBind){
			
			// An empty Global.userName is treated as not logged in, and the user gets the notice
			// dialog instead.
			if(TextUtils.isEmpty(Global.userName)){
				showNotifyDialog();
			}else{
				showBindPhoneDialog();
			}
		} else if(v==acChange){
			
			if(TextUtils.isEmpty(Global.userName)){
				showNotifyDialog();
			}else {
				// The password flow sends its verification code to Global.contact, so it requires
				// a bound phone first.
				if(TextUtils.isEmpty(Global.contact)){
					Toast.makeText(getActivity(), "请先绑定手机!", Toast.LENGTH_LONG).show();
				}else{
					showchagePwdCodeDialog();
				}
			}
		} else if (v==submit){
			String userName = editUser.getText().toString();
			String password = editOldPs.getText().toString();
			String newPassword = editNewPs.getText().toString();
			// checkInfo shows its own toast on failure, so a false result needs no further message
			// here.
			if (checkInfo(userName, password, newPassword)) {
				doChangePs(userName, password, newPassword);
			}
		} else if(v==bindCancel){
			bindPhoneDialog.dismiss();
		} else if(v==bindVc){
			phoneNumber = bindPhNum.getText().toString().trim();
			// 发送验证码
			if(TextUtils.isEmpty(phoneNumber)){
				showToast("请输入手机号!");
			}else if(!isMobileNum(phoneNumber)){
				showToast("手机号不合法");
			}else{
				// Locks the validated number so the value sent by getBindNum matches what bindOk
				// reads back later.
				bindPhNum.setEnabled(false);
				getBindNum();
			}
		} else if(v==bindOk){
			// Read again rather than reused; the field is normally locked after a code request, so
			// it still holds the same number.
			phoneNumber = bindPhNum.getText().toString().trim();
			String verification = bindInputVc.getText().toString().trim();
			//确定绑定
			if(TextUtils.isEmpty(verification)){
				showToast("请输入验证码");
			}else{
				doBandSubmit(verification);
			}
		}else if(v==code){getCodeUpdate();

		}else if(v==Getcancel){
			chagePwdCodeDialog.dismiss();

		}else if(v==GetNext){
			// This local string shadows the code button field, but only inside this branch.
			String code = Getcode.getText().toString().trim();
			if(TextUtils.isEmpty(code)){
				showToast("请输入验证码");
			}else{
				// On success the server check closes this dialog and opens the password details
				// dialog.
				determineverification(code);
			}
		}else if(v==bindchange){
			// The bind dialog is closed before the change-binding dialog opens, so only one of
			// them is visible at a time.
			bindPhoneDialog.dismiss();
			showbindchangeDialog();
		}else if(v==upd_bindPhone_getcode){
			// No input is needed: the code goes to the currently bound number, Global.contact.
			getupdBindNum();
		}else if(v==upd_bindPhone_cancel){
			bindchangeDialog.dismiss();
		}else if(v==upd_bindPhone_ok){
			String newphone = newPhoneNum.getText().toString().trim();
			String code = upd_bindPhone_code.getText().toString().trim();
			if(TextUtils.isEmpty(newphone)){
				showToast("请输入新手机号!");
			}else if(!isMobileNum(newphone)){
				showToast("新手机号不合法");
			}else if(TextUtils.isEmpty(code)) {
				showToast("请输入验证码");
			}else {
				// Arguments are passed code first, then the new number, matching updbindPhone's
				// parameter order.
				updbindPhone(code,newphone);
			}
		}
	}

	/**
	 * Built fresh on every call, unlike the MyDialog fields, and dismissed by its own cancel view.
	 */
	private void showNotifyDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		// setContentView is called after show() because an AlertDialog installs its own content
		// when first shown, which would replace a layout set earlier.
		dialog.show();
		dialog.setContentView(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_icon_dialog"));
		dialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_gift_dialog_cancel")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * 提醒绑定手机
	 */
   private void showBindPhoneDialog(){
	   // The first call builds and wires the dialog and later calls only reshow it.
	   // initBindPhoneDialogData runs every time so the dialog reflects the current
	   // Global.contact.
	   if(bindPhoneDialog==null){
		   bindPhoneDialog = new MyDialog(getActivity(),FileUtil.getResIdFromFileName(getActivity(), "style", "dialog"));
		   bindPhoneDialog.show();
		   bindPhoneDialog.setContentView(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_icon_bangding_ph"));
		   initBindPhoneDialogView();
		   bindPhoneDialog.setCanceledOnTouchOutside(false);
	   }else{
		   bindPhoneDialog.show();
	   }
	initBindPhoneDialogData();
	   }

	private void showbindchangeDialog(){
		if(bindchangeDialog==null){
			bindchangeDialog = new MyDialog(getActivity(),FileUtil.getResIdFromFileName(getActivity(), "style", "dialog"));
			bindchangeDialog.show();
			bindchangeDialog.setContentView(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_icon_binding_change"));
			initchangebindDialogView();
			bindchangeDialog.setCanceledOnTouchOutside(false);
		}else{
			bindchangeDialog.show();
		}
		initchangebindDialogData();
	}

	private void initchangebindDialogView(){
		newPhoneNum = (EditText) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_newPhoneNum"));
		oldPhoneNum = (TextView) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_oldPhoneNum"));
		upd_bindPhone_getcode = (Button) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_change" ));
		upd_bindPhone_getcode_s = (TextView) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_change_s" ));
		upd_bindPhone_code = (EditText) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_changebang_input_vc" ));
		upd_bindPhone_cancel = (Button) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_changebang_cancel" ));
		upd_bindPhone_ok = (Button) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_changebang_ok" ));
		upd_bindPhone_s = (TextView) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_change_s" ));
		upd_bindPhone_getcode.setOnClickListener(this);
		upd_bindPhone_cancel.setOnClickListener(this);
		upd_bindPhone_ok.setOnClickListener(this);
	}

	/**
	 * Resets both inputs so a reopened dialog never keeps the previous attempt's text.
	 */
	private void initchangebindDialogData(){
		newPhoneNum.setText("");
		// Masks the bound number; for example, 13812345678 becomes 138****5678. This requires
		// Global.contact to have at least 7 characters.
		oldPhoneNum.setText(Global.contact.substring(0,3)+"****"+Global.contact.substring(7));
		upd_bindPhone_code.setText("");
	}
	
	/**
	 * Caches the bind dialog's views and attaches this fragment to its four buttons. It must run
	 * once, right after setContentView.
	 */
	private void initBindPhoneDialogView(){
		bindAccount = (EditText) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_name" ));
		bindPhNum = (EditText) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_ph_vc" ));
		bindInputVc = (EditText) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_input_vc" ));
		bindVc = (Button) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_vc_image" ));
		bindCancel = (Button) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_cancel" ));
		bindOk = (Button) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_ok" ));
		bindchange = (Button) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "Changethebinding" ));
		bind_linear = bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_linear_th" ));
		bindVc_s = (TextView) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_vc_s" ));
		bindchange.setOnClickListener(this);
		bindVc.setOnClickListener(this);
		bindCancel.setOnClickListener(this);
		bindOk.setOnClickListener(this);
	}
	/**
	 * Chooses between two states. With a bound phone it shows the masked number and only the
	 * change button. Without one it shows empty, editable inputs for a new binding.
	 */
	private void initBindPhoneDialogData(){
		bindAccount.setText(Global.userName);
		if(!(TextUtils.isEmpty(Global.contact))){
			bindPhNum.setText(Global.contact.substring(0,3)+"****"+Global.contact.substring(7));
			bindPhNum.setEnabled(false);
			bind_linear.setVisibility(View.GONE);
			bindVc.setVisibility(View.GONE);
			bindOk.setVisibility(View.GONE);
			bindchange.setVisibility(View.VISIBLE);
			bindVc_s.setVisibility(View.GONE);
		}else{
			// bindVc's visibility is not reset here; it keeps whatever the countdown or init last
			// set.
			bindPhNum.setText("");
			bindInputVc.setText("");
			bindPhNum.setEnabled(true);
			bind_linear.setVisibility(View.VISIBLE);
			bindOk.setVisibility(View.VISIBLE);
			bindCancel.setVisibility(View.VISIBLE);
			bindchange.setVisibility(View.GONE);
		}
	}


	/**
	 * Caches the verification-code dialog's views; the code, GetNext and Getcancel buttons all
	 * dispatch through onClick.
	 */
	private void initchagePwdCodeView(){

		codetitle =(TextView) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "changePwdcodetitle"));
		code = (Button) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "Getverificationcode"));
		code_s = (TextView) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "Getverificationcode_s"));
		GetNext = (Button) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "GetverificationNext"));
		Getcode = (EditText) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "Getcode"));
		Getcancel = (Button) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "GetverificationNextcancel"));

		Getcancel.setOnClickListener(this);
		code.setOnClickListener(this);
		GetNext.setOnClickListener(this);
	}

	private void showchagePwdCodeDialog(){
		if (chagePwdCodeDialog == null) {
			chagePwdCodeDialog  = new MyDialog(getActivity(), FileUtil.getResIdFromFileName(getActivity(), "style", "dialog"));
			chagePwdCodeDialog.show();
			chagePwdCodeDialog.setContentView(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_change_code_layout"));
			initchagePwdCodeView();
			chagePwdCodeDialog.setCanceledOnTouchOutside(false);// 点击外面不能取消Dialog
		}else{
			chagePwdCodeDialog.show();
		}
		// Rebuilds the title and clears the code field on every show, because Global.contact may
		// have changed since the last time.
		chagePwdCodeDialogDate();

	}
	private void chagePwdCodeDialogDate(){
		// With contact 13812345678, the title embeds 138****5678.
		codetitle.setText("请输入"+Global.contact.substring(0,3)+"****"+Global.contact.substring(7)+"收到的短信校验码");
		codetitle.setGravity(Gravity.CENTER);
		Getcode.setText("");
	}




	/**
	 * Only reached after determineverification succeeds; it opens the dialog where old and new
	 * passwords are entered.
	 */
	private void showModifyPwDetail(){
		if (chagePwdDialog == null) {
			chagePwdDialog  = new MyDialog(getActivity(), FileUtil.getResIdFromFileName(getActivity(), "style", "dialog"));
			chagePwdDialog.show();
			chagePwdDialog.setContentView(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_change_ps_layout"));
			initChagePwdDialogView();
			chagePwdDialog.setCanceledOnTouchOutside(false);// 点击外面不能取消Dialog
		}else{
			chagePwdDialog.show();
		}
		initChagePwdDialogData();
	}

	private void initChagePwdDialogView(){
		chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_change_back_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chagePwdDialog.dismiss();
			}
		});
		editUser = (EditText) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_change_username"));
		editOldPs = (EditText) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_change_oldps"));
		editNewPs = (EditText) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_change_newps"));
		submit = (Button) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_change_submit_btn"));
		submit.setOnClickListener(this);
	}

	/**
	 * Prefills the fields from the saved login. getCurrentUser returns null when either the saved
	 * name or the saved password is empty.
	 */
	private void initChagePwdDialogData(){
		Regist currentUser = getCurrentUser();
		editUser.setText(currentUser.code);
		editOldPs.setText(currentUser.password);
		editNewPs.setText("");
	}

	/**
	 * Sends the password change request with MD5 digests of both passwords. On success it closes
	 * the dialog and writes the raw new password to preferences, Global.password and the local
	 * database.
	 */
	private void doChangePs(final String userName,String password,final String newPassword) {

		RequestParams params = new RequestParams("http://203.0.113.10:8086/mobile/user/changePassword_updPwd.html");

		params.addBodyParameter("code", userName);
		params.addBodyParameter("oldPw", MD5.md5(password));
		params.addBodyParameter("password", MD5.md5(newPassword));
		params.addBodyParameter("phoneNum", Global.contact);
		params.addBodyParameter("pwverison", "1");
		// A random integer from 0 to 999999, sent as decimal text.
		params.addBodyParameter("verification", new Random().nextInt(1000000)+ "");

		// Shows the progress dialog before posting; both onSuccess and onError close it.
		showDialog();
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// getBoolean throws JSONException when "success" is missing or not a boolean,
					// which lands in the first catch below.
					if(jsonObject.getBoolean("success")){
						chagePwdDialog.dismiss();
						// Global.password keeps the raw value because doBandSubmit applies MD5 to
						// it before sending.
						putCurrentUser(userName, newPassword);
						Global.password = newPassword;
						DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("userInfo.db");
						DbManager db = x.getDb(daoConfig);
						// Updates only rows whose code equals userName; no matching row means
						// nothing changes.
						db.update(Regist.class, WhereBuilder.b("code", "=", userName),new KeyValue("password", newPassword));
						Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(),"数据丢失了,请检查您的版本是不是最新版本",Toast.LENGTH_LONG).show();
				} catch (DbException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeDialog();
				// HTTP status 500 or higher shows the server-busy toast. Any other status (for
				// example 404), or a non-HTTP failure such as a timeout, shows the network-failure
				// toast.
				if(ex instanceof HttpException){
					HttpException httpEx = (HttpException)ex;
					if(httpEx.getCode()>=500){
						showToast("服务器繁忙，请稍后重试");
					}else {
						showToast("网络连接失败,请检查您的网络设置");
					}
				}else {
					showToast("网络连接失败,请检查您的网络设置");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}
		});
	}

	/**
	 * Asks the server to text a password-change code to Global.contact. On success it swaps the
	 * send button for a type 2 countdown on the code dialog.
	 */
	private void getCodeUpdate(){
		showDialog();
		RequestParams params = new RequestParams("http://203.0.113.10:8086/mobile/user/code_updPwd.html");
		params.addBodyParameter("code",Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("phoneNum",Global.contact);
		showDialog();
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				JSONObject JSON = null;
				try {
					JSON = new JSONObject(result);
					if(JSON.getBoolean("success")){
						showToast("我们已向您的手机发送短信验证码,请注意查收");
						code.setVisibility(View.GONE);
						code_s.setVisibility(View.VISIBLE);
						// Type 2 selects the code and code_s views in both mHandler and init.
						codetime(2, chagePwdCodeDialog);
					}else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("发送验证码失败");
				}
			}
			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeDialog();
				if(ex instanceof HttpException){
					HttpException httpEx = (HttpException)ex;
					if(httpEx.getCode()>=500){
						showToast("服务器繁忙");
					}else {
						showToast("网络异常,请检查您的网络连接是否打开");
					}
				}else {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}
		});
	}

	/**
	 * Requests a binding code for phoneNumber. An empty msg means the code was sent. A non-empty
	 * msg is shown in the confirm dialog, whose continue button calls sendContinueBindPhone.
	 */
	private void getBindNum(){
		showDialog();
		RequestParams params = new RequestParams("http://203.0.113.10:8086/mobile/user/verifyCode.html");
		params.addBodyParameter("code",Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("phoneNum", phoneNumber);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				JSONObject JSON = null;
				try {
					JSON = new JSONObject(result);
					if(JSON.getBoolean("success")){
						String msg = JSON.getString("msg");
						if(TextUtils.isEmpty(msg)){
							showToast("我们已向您的手机发送短信验证码,请注意查收");
							bindVc.setVisibility(View.GONE);
							bindVc_s.setVisibility(View.VISIBLE);
							codetime(1, bindPhoneDialog);
						}else{
							showConfirmDialog(msg,1);
						}
					}else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("发送验证码失败");
				}
			}
			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeDialog();
				if(ex instanceof HttpException){
					HttpException httpEx = (HttpException)ex;
					if(httpEx.getCode()>=500){
						showToast("服务器繁忙");
					}else {
						showToast("网络异常,请检查您的网络连接是否打开");
					}
				}else {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}
		});
	}
	/**
	 * Requests a code to the old bound number for the change-binding flow. Unlike getBindNum, a
	 * non-empty msg here only produces a toast.
	 */
	private void getupdBindNum(){
		showDialog();
		RequestParams params = new RequestParams("http://203.0.113.10:8086/mobile/user/code_updBind.html");
		params.addBodyParameter("code",Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("phoneNum", Global.contact);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				JSONObject JSON = null;
				try {
					JSON = new JSONObject(result);
					if(JSON.getBoolean("success")){
						String msg = JSON.getString("msg");
						if(TextUtils.isEmpty(msg)){
							showToast("我们已向您的手机发送短信验证码,请注意查收");
							upd_bindPhone_getcode.setVisibility(View.GONE);
							upd_bindPhone_getcode_s.setVisibility(View.VISIBLE);
							// Type 3 drives the shared upd_bindPhone_s label.
							codetime(3, bindchangeDialog);
						}else{
							showToast(msg);
						}
					}else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("发送验证码失败");
				}
			}
			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeDialog();
				if(ex instanceof HttpException){
					HttpException httpEx = (HttpException)ex;
					if(httpEx.getCode()>=500){
						showToast("服务器繁忙");
					}else {
						showToast("网络异常,请检查您的网络连接是否打开");
					}
				}else {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}
		});
	}

	/**
	 * Shows the server's msg as the title, with a note that continuing unbinds the number from its
	 * current account. Type 1 resends a binding code and type 2 completes a binding change.
	 */
	private void showConfirmDialog(String title,final int type){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(FileUtil.getResIdFromFileName(getActivity(), "drawable", "lewan_logo"));
		builder.setTitle(title);
		builder.setMessage("继续绑定,则自动与原帐号解绑");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unlocks the number field so the user can enter a different phone after
				// declining.
				bindPhNum.setEnabled(true);
			}
		});
		builder.setPositiveButton("继续绑定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(type==1){
					sendContinueBindPhone();
				}else if(type==2){
					// Both values are read when the button is clicked, so any edits made since the
					// first submit are included.
					String newphone = newPhoneNum.getText().toString().trim();
					String code = upd_bindPhone_code.getText().toString().trim();
					continueUpdBind(code,newphone);
				}
			}
		});
		builder.show();
	}
	/**
	 * Repeats the binding-code request at the continue endpoint once the user has agreed to move
	 * the number. On success the UI goes into the same countdown state as getBindNum.
	 */
	private void sendContinueBindPhone(){
		showDialog();
		RequestParams params = new RequestParams("http://203.0.113.10:8086/mobile/user/continueBind.html");
		params.addBodyParameter("code",Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("phoneNum", phoneNumber);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				JSONObject JSON = null;
				try {
					JSON = new JSONObject(result);
					if(JSON.getBoolean("success")){
								bindVc.setVisibility(View.GONE);
								bindVc_s.setVisibility(View.VISIBLE);
								codetime(1, bindPhoneDialog);
								showToast("我们已向您的手机发送短信验证码,请注意查收");
						}else {
							showToast(JSON.getString("msg"));
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeDialog();
				if(ex instanceof HttpException){
					HttpException httpEx = (HttpException)ex;
					if(httpEx.getCode()>=500){
						showToast("服务器繁忙");
					}else {
						showToast("网络异常,请检查您的网络连接是否打开");
					}
				}else {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}
		});
	}

	/**
	 * Submits the binding as a GET request with query parameters, including an MD5 digest of
	 * Global.password. On success the number becomes Global.contact, so the next open shows the
	 * bound state.
	 */
	private void doBandSubmit(String verification){
		RequestParams params = new RequestParams("http://203.0.113.10:8086/mobile/user/bind.html");
		params.addQueryStringParameter("code", Global.userName);
		params.addQueryStringParameter("password", MD5.md5(Global.password));
		params.addQueryStringParameter("currentcodenumb", Global.mAppId);
		params.addQueryStringParameter("verifyCode", verification);
		params.addQueryStringParameter("phoneNum", phoneNumber);
		showDialog();
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				JSONObject JSON = null;
				try {
					JSON = new JSONObject(result);
					if(JSON.getBoolean("success")){
						showToast("绑定手机成功");
						bindPhoneDialog.dismiss();
						Global.contact = phoneNumber;
					}else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeDialog();
				if(ex instanceof HttpException){
					HttpException httpEx = (HttpException)ex;
					if(httpEx.getCode()>=500){
						showToast("服务器繁忙");
					}else {
						showToast("网络异常,请检查您的网络连接是否打开");
					}
				}else {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}
		});
	}

	/**
	 * Checks the password-change code against the server. Only on success does it close this
	 * dialog and open the password details dialog.
	 */
	private void determineverification(String verification){
		RequestParams params = new RequestParams("http://203.0.113.10:8086/mobile/user/verify_checkCode.html");
		params.addBodyParameter("code",Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("verifyCode", verification);
		params.addBodyParameter("phoneNum",Global.contact);
		showDialog();
		x.http().post(params,new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				JSONObject JSON = null;
				try {
					JSON = new JSONObject(result);
					if(JSON.getBoolean("success")){
						chagePwdCodeDialog.dismiss();
						showModifyPwDetail();
					}else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeDialog();
				if(ex instanceof HttpException){
					HttpException httpEx = (HttpException)ex;
					if(httpEx.getCode()>=500){
						showToast("服务器繁忙");
					}else {
						showToast("网络异常,请检查您的网络连接是否打开");
					}
				}else {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}
		});
	}

	/**
	 * Submits the old number, new number and code. An empty msg means the change is done. A
	 * non-empty msg asks for confirmation through showConfirmDialog type 2.
	 */
	private void updbindPhone(String verification,final String newphone){
		RequestParams params = new RequestParams("http://203.0.113.10:8086/mobile/user/upd_bindPhone.html");
		params.addBodyParameter("code",Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("verifyCode", verification);
		params.addBodyParameter("oldPhoneNum", Global.contact);
		params.addBodyParameter("newPhoneNum", newphone);
		showDialog();
		x.http().post(params,new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				JSONObject JSON = null;
				try {
					JSON = new JSONObject(result);
					if(JSON.getBoolean("success")){
						String msg = JSON.getString("msg");
						if(TextUtils.isEmpty(msg)){
							bindchangeDialog.dismiss();
							showToast("更改绑定手机成功");
							// Updating Global.contact makes later masked displays and code
							// requests use the new number.
							Global.contact = newphone;
						}else{
							showConfirmDialog(msg, 2);
						}
					}else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeDialog();
				if(ex instanceof HttpException){
					HttpException httpEx = (HttpException)ex;
					if(httpEx.getCode()>=500){
						showToast("服务器繁忙");
					}else {
						showToast("网络异常,请检查您的网络连接是否打开");
					}
				}else {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}
		});
	}
	/**
	 * Sends the same fields as updbindPhone to the continue endpoint after confirmation, and
	 * treats any success as a completed change without checking msg.
	 */
	private void continueUpdBind(String verification,final String newphone){
		RequestParams params = new RequestParams("http://203.0.113.10:8086/mobile/user/continueUPD_bind.html");
		params.addBodyParameter("code",Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("verifyCode", verification);
		params.addBodyParameter("oldPhoneNum",Global.contact);
		params.addBodyParameter("newPhoneNum", newphone);
		showDialog();
		x.http().post(params,new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				JSONObject JSON = null;
				try {
					JSON = new JSONObject(result);
					if(JSON.getBoolean("success")){
						bindchangeDialog.dismiss();
						showToast("更改绑定手机成功");
						Global.contact = newphone;
					}else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeDialog();
				if(ex instanceof HttpException){
					HttpException httpEx = (HttpException)ex;
					if(httpEx.getCode()>=500){
						showToast("服务器繁忙");
					}else {
						showToast("网络异常,请检查您的网络连接是否打开");
					}
				}else {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}
		});
	}
	/**
	 * Checks the fields in order (user name, old password, new password, then length) and stops at
	 * the first failure with a matching toast.
	 */
	private boolean checkInfo(String userName, String password, String newPassword) {
		if(TextUtils.isEmpty(userName)) {
			Toast.makeText(getActivity(), "用户名不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(password)) {
			Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(newPassword)) {
			Toast.makeText(getActivity(), "新设置的密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Only length is checked: "abc12" (5 characters) is rejected and "abc123" is accepted.
		if(newPassword.length() < 6) {
			Toast.makeText(getActivity(), "新设置的密码不能小于六位", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * 验证手机号
	 * 第一位为1（第一位没有0到9之外的数字） 第二位可以为3到9 后面为0到9
	 */
	private boolean isMobileNum(String num){
		// Accepts exactly 11 digits: 13812345678 matches, 12812345678 fails at the second digit,
		// and 1381234567 has only 10 digits.
		Pattern pattern = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher matcher = pattern.matcher(num);
		return matcher.matches();
	}
	/*****************************************************************SharedPreferences********************************************************************/
	protected void putCurrentUser(String userName, String password) {
		// commit() writes synchronously; its boolean result is not checked.
		if(spUser==null){
			spUser = getActivity().getSharedPreferences("currentlogin_file", Context.MODE_PRIVATE);
		}
		Editor editor = spUser.edit();
		editor.putString("current_name", userName);
		editor.putString("current_password", password);
		editor.commit();
	}

	/**
	 * Returns the saved login as a Regist, or null unless both name and password are non-empty.
	 */
	protected Regist getCurrentUser() {
		Regist regist = null;
		if(spUser==null){
			spUser = getActivity().getSharedPreferences("currentlogin_file", Context.MODE_PRIVATE);
		}
		regist = new Regist();
		//返回以name为键的字符串值，如果没有这个值，则返回默认值 
		regist.code = spUser.getString("current_name", "");
		regist.password = spUser.getString("current_password", "");
		if(TextUtils.isEmpty(regist.code) || TextUtils.isEmpty(regist.password)) {
			regist = null;
		}
		return regist;
	}
	/*--------------------------手机号码时间序列--------------------------*/
	private void codetime(final int type,final MyDialog nowDialog){
		// Counts i from 60 down to 0 on a worker thread, about one tick per second. Each tick is
		// sent to mHandler tagged with type, which selects the view pair to update.
		new Thread(){
			@Override
			public void run() {
				for(int i =60;i>=0;i--){
					// Checked before each tick, so closing the dialog stops the countdown within
					// one second.
					if(!nowDialog.isShowing()){
						// 界面操作需回到主线程
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Restores the send button right away instead of leaving it hidden
								// until the count would have reached zero.
								init(type);
							}
						});
						break;
					}
					// what carries the view-pair type and obj the seconds left, boxed as an
					// Integer that mHandler unboxes.
					Message msg =Message.obtain();
					msg.what=type;
					msg.obj=i;
					mHandler.sendMessage(msg);
					SystemClock.sleep(1000);
				}
			}
		}.start();
	}

	//初始化
	private void init(int type){
		// Restores the send button and hides its countdown label for the given type. It mirrors
		// what mHandler does when the count reaches zero, and unknown types are ignored.
		switch (type) {
			case 1:
				bindVc.setVisibility(View.VISIBLE);
				bindVc_s.setVisibility(View.GONE);
				break;
			case 2:
				code.setVisibility(View.VISIBLE);
				code_s.setVisibility(View.GONE);
				break;
			case 3:
				upd_bindPhone_getcode.setVisibility(View.VISIBLE);
				upd_bindPhone_s.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	//更改
	private Handler mHandler = new Handler(){
		// Runs on the Looper of the thread that created this fragment. It writes the remaining
		// seconds into the label for msg.what, and at 0 shows the send button again. For example,
		// obj 0 with what 1 restores bindVc.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					int bindObj = (Integer) msg.obj;
					bindVc_s.setText(bindObj + "");
					if(bindObj==0){
						bindVc.setVisibility(View.VISIBLE);
						bindVc_s.setVisibility(View.GONE);
					}
					break;
				case 2:
					int codeObj = (Integer)msg.obj;
					code_s.setText(codeObj + "");
					if(codeObj==0){
						code.setVisibility(View.VISIBLE);
						code_s.setVisibility(View.GONE);
					}
					break;
				case 3:
					int bindchangeObj = (Integer) msg.obj;
					upd_bindPhone_s.setText(bindchangeObj + "");
					if(bindchangeObj==0){
						upd_bindPhone_getcode.setVisibility(View.VISIBLE);
						upd_bindPhone_s.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		};
	};
}
