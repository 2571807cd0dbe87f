/*
 * Base for the user centre tabs. It supplies the toast and the shared waiting dialog, and showList
 * turns a list response into ListView rows.
 */
package com.fenletro.sdk.fragment;

import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenletro.sdk.net.Response;
import com.fenletro.sdk.wedgit.MyProgersssDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

	private MyProgersssDialog myProgressDialog;

	/**
	 * 用户中心各标签的页面: 0礼包 1账户 2客服 3消息
	 */
	public static BaseFragment newInstanse(int position) {
		// Any position other than 0 to 2, negative ones included, gives MsgFragment.
		switch (position) {
		case 0:
			return new GiftFragment();
		case 1:
			return new AccountFragment();
		case 2:
			return new ServiceFragment();
		default:
			return new MsgFragment();
		}
	}

	protected void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	protected void showDialog() {
		// The dialog is created lazily, once per fragment, and reused by later calls.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgersssDialog(getActivity());
		}
		myProgressDialog.show();
	}

	protected void closeDialog() {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * 列表页: 把返回中名为name的列表按keys的字段显示出来,失败时提示
	 * @return 显示的列表
	 */
	protected JSONArray showList(ListView listView, Response response, String name, String... keys) {
		closeDialog();
		JSONArray list = new JSONArray();
		try {
			if (response.isSuccess()) {
				JSONObject json = new JSONObject(response.data);
				// success:false shows the server's msg; a missing array or field throws
				// JSONException, which is only logged, leaving list empty.
				if (json.getBoolean("success")) {
					list = json.getJSONArray(name);
				} else {
					showToast(json.getString("msg"));
				}
			} else {
				// Code 0 (no connection or no URL) and 4xx give the network message; 500 and above
				// give the server-busy message.
				showToast(response.code >= 500 ? "服务器繁忙,请稍后重试" : "请求网络失败,请检查您的网络连接是否正常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			StringBuilder item = new StringBuilder();
			for (String key : keys) {
				// Fields are joined with line breaks in the order of keys: keys ("title",
				// "content") with values "Hi" and "Text" give "Hi\nText". A missing field adds an
				// empty string.
				item.append(item.length() == 0 ? "" : "\n").append(list.optJSONObject(i).optString(key));
			}
			items.add(item.toString());
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		// Returned so the caller can map a clicked row position back to its JSON object, since
		// rows keep the array's order.
		return list;
	}
}
