/*
 * Looks up resources by name at run time.
 */
package com.fenletro.sdk.util;

import android.content.Context;

public class FileUtil {

	/**
	 * 按类型和名称取得资源id
	 * @param type 资源类型,如layout、id、style
	 * @param name 资源名称
	 */
	public static int getResIdFromFileName(Context context, String type, String name) {
		// Android returns 0 when no resource of that type and name exists in the app's package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
