/*
 * The waiting dialog that BaseView and BaseFragment show while a request runs.
 */
package com.fenletro.sdk.wedgit;

import android.app.ProgressDialog;
import android.content.Context;

import com.fenletro.sdk.util.FileUtil;

/**
 * 请求网络时的等待框
 */
public class MyProgersssDialog extends ProgressDialog {

	public MyProgersssDialog(Context context) {
		super(context);
		// Reads the string resource lewan_loading by name; if it is missing, the id is 0 and
		// getString throws.
		setMessage(context.getString(FileUtil.getResIdFromFileName(context, "string", "lewan_loading")));
		// Back cannot dismiss it; only closeDialog closes it.
		setCancelable(false);
	}
}
