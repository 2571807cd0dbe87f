/*
 * Drives the gift detail screen against SdkServer. open starts it for the seed account and waits
 * for the gift types to load, pickType chooses a type and waits for that type's server list, and
 * claim presses the claim button and returns the next alert. The two tests walk the claim flow: a
 * successful all-servers claim whose code lands on the clipboard, then the refusals for a missing
 * choice, a failed request and a repeated claim.
 */
package com.fenletro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.fenletro.sdk.activity.GiftDetailActivity;
import com.fenletro.sdk.common.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.SdkServer;

public class GiftDetailTest extends SdkTestCase {

	private GiftDetailActivity activity;
	private Spinner types;
	private Spinner servers;

	private void open() throws Exception {
		// Set before the activity starts because a claim needs an account that SdkServer knows,
		// and the seed account is one.
		Global.userName = SdkServer.SEED_CODE;
		activity = Robolectric.buildActivity(GiftDetailActivity.class,
				new Intent().putExtra("id", "1").putExtra("gameName", "星河物语")).setup().get();
		types = (Spinner) activity.findViewById(R.id.lewan_giftdetail_type_spinner);
		servers = (Spinner) activity.findViewById(R.id.lewan_giftdetail_server_spinner);
		// Three entries are the two types SdkServer lists for gift 1 plus one at position 0, so
		// the real types start at position 1.
		waitFor(() -> types.getAdapter().getCount() == 3);
		assertEquals("新手礼包", types.getAdapter().getItem(1));
	}

	private void pickType(int position) throws Exception {
		types.setSelection(position);
		// More than one entry means this type's servers have arrived in addition to the entry at
		// position 0.
		waitFor(() -> servers.getAdapter().getCount() > 1);
	}

	private AlertDialog claim(AlertDialog before) throws Exception {
		activity.findViewById(R.id.lewan_giftdetail_btn).performClick();
		return waitForAlert(before);
	}

	@Test
	public void claimsAGiftForAllServersAndCopiesItsCode() throws Exception {
		open();
		pickType(1);
		// For type 101 SdkServer lists a null server before 一区 and 二区, and the screen shows that
		// null entry as 全服通用 at position 1.
		assertEquals("全服通用", servers.getAdapter().getItem(1));
		assertEquals("一区", servers.getAdapter().getItem(2));
		servers.setSelection(1);
		AlertDialog dialog = claim(null);
		String msg = shadowOf(dialog).getTitle().toString();
		assertTrue(msg, msg.startsWith("领取成功"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		waitFor(() -> clipboard.hasPrimaryClip());
		// SdkServer's message reads 领取成功,礼包码: followed by the code, so the part after the ASCII
		// colon is exactly what the positive button copies.
		assertEquals(msg.split(":")[1], clipboard.getText().toString());
		// another type: its server is picked anew
		types.setSelection(2);
		// Type 102 has only 一区 and 二区, which gives three entries; the earlier server choice does
		// not carry over, hence the toast below.
		waitFor(() -> servers.getAdapter().getCount() == 3);
		activity.findViewById(R.id.lewan_giftdetail_btn).performClick();
		waitForToast("请选择区服");

		activity.findViewById(R.id.goback).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusesWithoutTypeOrServerOnServerErrorAndOnASecondClaim() throws Exception {
		open();
		activity.findViewById(R.id.lewan_giftdetail_btn).performClick();
		waitForToast("请选择礼包类型");
		pickType(2);
		activity.findViewById(R.id.lewan_giftdetail_btn).performClick();
		waitForToast("请选择区服");

		servers.setSelection(1);
		// SdkServer answers only the next request with this status and then clears it, so the
		// claim after this one goes through.
		SdkServer.failStatus = 500;
		activity.findViewById(R.id.lewan_giftdetail_btn).performClick();
		waitForToast("服务器繁忙,请稍后重试");

		// The failed request never reached SdkServer's claim bookkeeping, so this is the account's
		// first claim of type 102 and the second one is refused.
		AlertDialog first = claim(null);
		AlertDialog second = claim(first);
		assertNotSame(first, second);
		assertEquals("您已经领取过该礼包", shadowOf(second).getTitle().toString());
		assertEquals(View.GONE, second.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

		activity.findViewById(R.id.lewan_giftdetail_back_btn).performClick();
		assertTrue(activity.isFinishing());
	}
}
