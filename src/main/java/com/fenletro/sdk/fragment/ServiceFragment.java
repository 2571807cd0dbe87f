/*
 * Shows the customer service page from the lewan_service layout, with no request.
 */
package com.fenletro.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenletro.sdk.util.FileUtil;

/**
 * 客服
 */
public class ServiceFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is looked up by name, so renaming the resource breaks this only at run time.
		return inflater.inflate(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_service"), null);
	}
}
