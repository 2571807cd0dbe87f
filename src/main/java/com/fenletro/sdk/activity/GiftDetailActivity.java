/*
 * Lets a user claim a gift for one game through three chained HTTP GETs. On create it loads the
 * gift types for the intent's "id". Picking a type loads that type's servers. The submit button
 * sends the chosen type and server together with Global.userName. State moves through fields:
 * giftDetail holds the loaded types, serversId holds server ids parallel to the server spinner,
 * and typeId and serverId hold the current picks that goToGetGift checks. Every spinner list
 * starts with a prompt entry, so spinner position p maps to index p - 1 of the backing array or
 * list.
 */
package com.fenletro.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.domain.GiftDetail;
import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.wedgit.MyProgersssDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GiftDetailActivity extends Activity implements View.OnClickListener{
    private TextView giftTitle; //礼包名称
    private Spinner giftTypeSpinner; //礼包类型
    private Spinner giftServerSpinner; //区服信息 
    private Button back; //返回
    private Button giftSummit; //领取礼包
    private String gameId;
    private MyProgersssDialog myProgressDialog;
    private GiftDetail giftDetail;
    /**
     * Server ids in the same order as the server spinner's entries after its prompt, so position -
     * 1 gives the picked id. Replaced whenever a server list arrives.
     */
    private ArrayList<String> serversId; //区服id
    /**
     * Set only when a real type is picked and never cleared, so it keeps the last picked type.
     */
    private String typeId; //礼包类型id
    private ClipboardManager cmb; //剪切板
    private Button goback;
    /**
     * Null or empty means no server is picked; "-1" marks the all-servers entry.
     */
    private String serverId; //区服id


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        this.setContentView(FileUtil.getResIdFromFileName(this, "layout", "lewan_gift_detail"));
        gameId = this.getIntent().getStringExtra("id");
        String gameName = this.getIntent().getStringExtra("gameName");
        cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        this.initView(gameName);
        this.initData();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    public void finish() {
    	// Setting the fade transitions here makes both back buttons and every other finish call
    	// close with the same animation.
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    	super.finish();
    }

    /**
     * 初始化界面
     * @param gameName 游戏名
     */
    private void initView(String gameName){
        giftTitle = (TextView) this.findViewById(FileUtil.getResIdFromFileName(this, "id", "lewan_giftdetail_title"));
        giftTypeSpinner = (Spinner) this.findViewById(FileUtil.getResIdFromFileName(this, "id", "lewan_giftdetail_type_spinner"));
        giftServerSpinner = (Spinner) this.findViewById(FileUtil.getResIdFromFileName(this, "id", "lewan_giftdetail_server_spinner"));
        back = (Button) this.findViewById(FileUtil.getResIdFromFileName(this, "id", "lewan_giftdetail_back_btn"));
        giftSummit = (Button) this.findViewById(FileUtil.getResIdFromFileName(this, "id", "lewan_giftdetail_btn"));
        goback = (Button) findViewById(FileUtil.getResIdFromFileName(this, "id", "goback"));
        back.setOnClickListener(this);
        giftSummit.setOnClickListener(this);
        goback.setOnClickListener(this);
        giftTitle.setText(gameName + "免费礼品卡");

        // Each spinner starts with only its prompt entry. Position 0 is ignored by the selection
        // listener, so the still-null giftDetail and serversId are not read yet.
        ArrayList<String> temp1 = new ArrayList<String>();
        ArrayList<String> temp2 = new ArrayList<String>();
        temp1.add("请选择礼包类型");
        temp2.add("请选择区服信息");
        this.initDetailSpinner(giftTypeSpinner, temp1, 1);
        this.initDetailSpinner(giftServerSpinner, temp2, 2);
    }

    @Override
    public void onClick(View v) {
        if(v == back){
            this.finish();
        }else if(v == giftSummit){
            this.goToGetGift();
        }else if (v == goback) {
			finish();
		}
    }

    /**
     * 提交领取礼包
     */
    private void goToGetGift(){
        // The type is checked before the server, so with neither chosen only the type hint shows.
        if(TextUtils.isEmpty(typeId)){
            this.showToast("请选择礼包类型");
        }else if(TextUtils.isEmpty(serverId)){
            this.showToast("请选择区服");
        }else{
            this.showDialog();
            // The all-servers pick "-1" is sent as an empty serverId. It is set back to "-1" right
            // after the request is queued, so a repeated submit still passes the empty check.
            if(serverId.equals("-1")){
                serverId = "";
            }
            RequestParams params = new RequestParams("http://203.0.113.10:8086/homejson/Client/doGetGift.html");
            params.addQueryStringParameter("id", gameId);
            params.addQueryStringParameter("typeId", typeId);
            params.addQueryStringParameter("serverId", serverId);
            params.addQueryStringParameter("code", Global.userName);
            // A fresh random number from 0 to 99999, so consecutive submissions produce different
            // URLs.
            params.addQueryStringParameter("call", new Random().nextInt(100000) + "");
            x.http().get(params, new Callback.CommonCallback<String>(){
                
                @Override
                public void onSuccess(String result) {
                	GiftDetailActivity.this.closeDialog();
                	JSONObject json;
					try {
						json = new JSONObject(result);
						// The server's msg is always the dialog title; a copy button is added only
						// when success is true.
						AlertDialog.Builder builder = new AlertDialog.Builder(GiftDetailActivity.this);
		                builder.setTitle(json.getString("msg"));
		                builder.setNegativeButton("确定", null);
		                if (json.getBoolean("success")) {
		                	builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										// Copies the text between the first and second colon of
										// msg, trimmed; for example, msg "code: AB12" puts "AB12"
										// on the clipboard.
										cmb.setText(json.getString("msg").split(":")[1].trim());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
	                    builder.show();
	                    
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                	GiftDetailActivity.this.closeDialog();
                    // HTTP status 500 or above shows the busy message; a lower status or a
                    // non-HTTP failure shows the network message. The other two requests use the
                    // same split.
                    if(ex instanceof HttpException){
                        HttpException httpEx = (HttpException) ex;
                        if(httpEx.getCode() >= 500){
                            GiftDetailActivity.this.showToast("服务器繁忙,请稍后重试");
                        }else {
                            GiftDetailActivity.this.showToast("请求网络失败,请检查您的网络连接是否正常");
                        }
                    }else {
                        GiftDetailActivity.this.showToast("请求网络失败,请检查您的网络连接是否正常");
                    }
                }
                
                @Override
                public void onFinished() {
                    
                }
                
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
            });
            if(TextUtils.isEmpty(serverId)){
                serverId = "-1";
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // This dialog is closed by whichever callback runs.
        this.showDialog();
        RequestParams params = new RequestParams("http://203.0.113.10:8086/homejson/Client/getGiftDetail.html");
        params.addQueryStringParameter("id", gameId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            	GiftDetailActivity.this.closeDialog();
            	Gson gson = new Gson();
            	giftDetail = gson.fromJson(result, GiftDetail.class);
            	if(giftDetail.success){
            		ArrayList<String> giftTypeList = new ArrayList<String>();
                	for (int i = 0; i < giftDetail.giftTypeList.length; i++) {
                		giftTypeList.add(giftDetail.giftTypeList[i].name);
                	}
                	// Only the type names reach the spinner, with the prompt inserted at index 0,
                	// so spinner position p matches giftTypeList[p - 1].
                	giftTypeList.add(0, "请选择礼包类型");
                	initDetailSpinner(giftTypeSpinner, giftTypeList,1);
            	}else {
            		showToast("获取礼包信息失败");
				}
            	
            }
            
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                GiftDetailActivity.this.closeDialog();
                if(ex instanceof HttpException){
                    HttpException httpEx = (HttpException) ex;
                    if(httpEx.getCode() >= 500){
                        GiftDetailActivity.this.showToast("服务器繁忙,请稍后重试");
                    }else {
                        GiftDetailActivity.this.showToast("请求网络失败,请检查您的网络连接是否正常");
                    }
                }else {
                    GiftDetailActivity.this.showToast("请求网络失败,请检查您的网络连接是否正常");
                }
            }
            
            @Override
            public void onFinished() {
                
            }
            
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    private void showToast(String string){
        Toast.makeText(GiftDetailActivity.this, string, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Replaces the spinner's adapter and listener on every call. A type of 1 marks the gift-type
     * spinner and any other value the server spinner, which decides what a selection changes.
     */
    public void initDetailSpinner(Spinner spnner, ArrayList<String> list,final int type) {
        int resultId=FileUtil.getResIdFromFileName(GiftDetailActivity.this, "layout", "lewan_spinner_item");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(GiftDetailActivity.this, resultId, list);
        adapter.setDropDownViewResource(FileUtil.getResIdFromFileName(GiftDetailActivity.this, "layout", "drop_down_item"));
        spnner.setAdapter(adapter);
        spnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            	if(type == 1){
            		// Any type selection, including the prompt, clears the server pick, so a new
            		// server must be chosen before submitting. For example, picking position 2
            		// loads the servers for giftTypeList[1] and sets typeId to that id.
            		serverId = null;
            		if(position != 0){
                		getServers(giftDetail.giftTypeList[position - 1].id);
                		typeId = giftDetail.giftTypeList[position - 1].id;
                	}
            	}else {
            		if(position != 0){
            			// When the list holds only a prompt or the no-gift message, position 0 is
            			// the only entry, so no id is read.
            			serverId = serversId.get(position - 1);
            		}
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }
    
    /**
     * 获取区服信息
     * @param typeId 礼包类型id
     */
    private void getServers(String typeId) {
        RequestParams params = new RequestParams("http://203.0.113.10:8086/homejson/Client/getNewServers.html");
        params.addQueryStringParameter("id", gameId);
        params.addQueryStringParameter("typeId", typeId);
        params.addQueryStringParameter("security", new Random().nextInt(100000) + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            
            @Override
            public void onSuccess(String result) {
            	GiftDetailActivity.this.closeDialog();
            	JSONObject json;
            	ArrayList<String> servers = new ArrayList<String>();
            	// serversId is replaced at the start of each response, so ids from two types never
            	// mix.
            	serversId = new ArrayList<String>();
				try {
					json = new JSONObject(result);
					boolean isSuccess = json.getBoolean("success");
	                if(isSuccess){
	                    String gameServers = json.getString("gameServers");
	                    // fastjson splits the array, and each element is reread with org.json
	                    // through its toString. A null element stands for the all-servers entry:
	                    // the first null puts "全服通用" with id "-1" at the front of both lists, and
	                    // later nulls are ignored. For example, [null, {"id":"7","name":"S1"}]
	                    // gives the entries prompt, 全服通用, S1 and the ids "-1", "7", so position 1
	                    // picks "-1".
	                    JSONArray fJson = JSON.parseArray(gameServers);
	                    Iterator<Object> it = fJson.iterator();
	                    while(it.hasNext()) {
	                    	Object object = it.next();
	                        if (object != null) {
	                            String giftInfoStr = object.toString();
	                            JSONObject json1 = new JSONObject(giftInfoStr);
	                            String id = json1.getString("id");
	                            String name = json1.getString("name");
	                            servers.add(name);
	                            serversId.add(id);
	                        }else {
	                            if(!servers.contains("全服通用")){
	                                servers.add(0,"全服通用");
	                                serversId.add(0, "-1");
	                            }
	                        }
	                    }
	                    servers.add(0, "请选择区服信息");
	                }else{
	                    // On failure this message becomes entry 0, which the listener treats like
	                    // the prompt, so serverId stays unset.
	                    servers.add(0,"没有对应的礼包");
	                }
	                initDetailSpinner(giftServerSpinner, servers,2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                GiftDetailActivity.this.closeDialog();
                if(ex instanceof HttpException){
                    HttpException httpEx = (HttpException) ex;
                    if(httpEx.getCode() >= 500){
                        GiftDetailActivity.this.showToast("服务器繁忙,请稍后重试");
                    }else {
                        GiftDetailActivity.this.showToast("请求网络失败,请检查您的网络连接是否正常");
                    }
                }else {
                    GiftDetailActivity.this.showToast("请求网络失败,请检查您的网络连接是否正常");
                }
            }
            
            @Override
            public void onFinished() {
                
            }
            
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                
            }
        });
    }
    /**
     * One dialog instance is created on first use and reused for later requests.
     */
    private void showDialog(){
        if(myProgressDialog == null){
        	myProgressDialog = new MyProgersssDialog(this);
        }
        myProgressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    private void closeDialog(){
        if(myProgressDialog != null){
        	myProgressDialog.dismiss();
        }
    }
}
