/*
 * Shows the current game's gifts. The list view is returned at once while request 20 runs; the
 * answer fills the rows, and only then does a row click open GiftDetailActivity with that gift's
 * id and name.
 */
package com.fenletro.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenletro.sdk.activity.GiftDetailActivity;
import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.net.IHttpListener;
import com.fenletro.sdk.net.Response;
import com.fenletro.sdk.net.httpImpl.HttpManagerImpl;
import com.fenletro.sdk.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼包: 本游戏的礼包列表,点击打开礼包详情
 */
public class GiftFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ListView listView = (ListView) inflater.inflate(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_list"), null);
		// The dialog stays up until showList closes it in the callback.
		showDialog();
		((HttpManagerImpl) HttpManagerImpl.getInstance()).getGiftList(20, Global.mAppId, new IHttpListener() {
			@Override
			public void onResult(int action, Response response) {
				final JSONArray gifts = showList(listView, response, "giftList", "name");
				// Set only after the answer, so clicks before it do nothing; position indexes
				// gifts directly because row i was built from gifts[i].
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						JSONObject gift = gifts.optJSONObject(position);
						Intent intent = new Intent(getActivity(), GiftDetailActivity.class);
						// GiftDetailActivity receives the gift name under the key "gameName".
						intent.putExtra("id", gift.optString("id"));
						intent.putExtra("gameName", gift.optString("name"));
						startActivity(intent);
					}
				});
			}
		});
		return listView;
	}
}
