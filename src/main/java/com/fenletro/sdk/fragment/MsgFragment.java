/*
 * Shows the messages of the logged-in account. Request 18 is sent with Global.userName, and each
 * answer row shows the title, then the content on the next line.
 */
package com.fenletro.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.net.IHttpListener;
import com.fenletro.sdk.net.Response;
import com.fenletro.sdk.net.httpImpl.HttpManagerImpl;
import com.fenletro.sdk.util.FileUtil;

/**
 * 消息: 当前账号的消息列表
 */
public class MsgFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ListView listView = (ListView) inflater.inflate(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_list"), null);
		showDialog();
		((HttpManagerImpl) HttpManagerImpl.getInstance()).getMsgList(18, Global.userName, new IHttpListener() {
			@Override
			public void onResult(int action, Response response) {
				// The returned array is not used, since rows here do nothing when clicked.
				showList(listView, response, "msgList", "title", "content");
			}
		});
		return listView;
	}
}
