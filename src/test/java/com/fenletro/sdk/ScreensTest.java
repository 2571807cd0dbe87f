/*
 * Checks that each screen builds from its launch intent. The content screen opened at the account
 * tab shows four titled tabs and moves its pager when a tab is clicked, the gift detail screen
 * loads its type spinner, and the find-password screen closes from its back button.
 */
package com.fenletro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenletro.sdk.activity.ContentActivity;
import com.fenletro.sdk.activity.FindPwdActivity;
import com.fenletro.sdk.activity.GiftDetailActivity;
import com.fenletro.sdk.wedgit.PagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends SdkTestCase {

	@Test
	public void eachScreenOpensFromItsStart() throws Exception {
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("index", 1)).setup().get();
		LinearLayout strip = (LinearLayout) ((PagerSlidingTabStrip) content.findViewById(R.id.tabs)).getChildAt(0);
		String[] titles = { "礼包", "账户", "客服", "消息" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
		}
		ViewPager pager = (ViewPager) content.findViewById(R.id.pager);
		assertNotNull(content.findViewById(R.id.icon_ac_bind));
		// A click only queues the page change; idling the main looper lets the pager reach the
		// clicked page before the check.
		for (int page : new int[] { 0, 2, 3 }) {
			strip.getChildAt(page).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
		}
		assertNotNull(content.findViewById(R.id.lewan_list));

		GiftDetailActivity gift = Robolectric.buildActivity(GiftDetailActivity.class,
				new Intent().putExtra("id", "1").putExtra("gameName", "星河物语")).setup().get();
		assertTrue(gift.findViewById(R.id.lewan_giftdetail_type_spinner) instanceof Spinner);
		assertTrue(gift.findViewById(R.id.lewan_giftdetail_server_spinner) instanceof Spinner);
		// Global.userName is null here after setUpSdk, yet the types still load, because
		// SdkServer's getGiftDetail looks only at the gift id.
		waitFor(() -> ((Spinner) gift.findViewById(R.id.lewan_giftdetail_type_spinner)).getCount() == 3);

		FindPwdActivity findPwd = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		assertNotNull(findPwd.findViewById(R.id.edit_phone));
		findPwd.findViewById(R.id.back).performClick();
		assertTrue(findPwd.isFinishing());
	}
}
