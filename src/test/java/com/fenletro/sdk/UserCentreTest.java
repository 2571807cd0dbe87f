/*
 * Checks the content screen's tabs and lists. open builds the screen at a given tab index taken
 * from the intent extra, and tab reads one tab's TextView from the strip's inner layout. The tests
 * cover which tab is shown and marked, the gift list leading to a gift's detail, and the message
 * list of the seed account.
 */
package com.fenletro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.sdk.activity.ContentActivity;
import com.fenletro.sdk.activity.GiftDetailActivity;
import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.wedgit.PagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.SdkServer;

public class UserCentreTest extends SdkTestCase {

	private static ContentActivity open(int index) {
		return Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("index", index)).setup().get();
	}

	private static TextView tab(ContentActivity activity, int position) {
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
		// The strip's first child holds one TextView per tab, in page order.
		return (TextView) ((LinearLayout) tabs.getChildAt(0)).getChildAt(position);
	}

	@Test
	public void opensAtTheGivenTabAndMarksTheTabShown() {
		ContentActivity activity = open(2);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The shown tab is marked by giving its text the strip's underline color, so that color is
		// the expected text color.
		int marked = ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getUnderlineColor();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(marked, tab(activity, 2).getCurrentTextColor());
		// This is the tag FragmentPagerAdapter gives the fragment at position 2 of this pager.
		ViewGroup page = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
		TextView service = (TextView) page.getChildAt(0);
		assertTrue(service.getText().toString().startsWith("客服中心"));

		tab(activity, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(marked, tab(activity, 1).getCurrentTextColor());
		assertTrue(marked != tab(activity, 2).getCurrentTextColor());
		// The looper is not idled here, so the mark must already follow a page that is set
		// directly on the pager.
		pager.setCurrentItem(3);
		assertEquals(marked, tab(activity, 3).getCurrentTextColor());

		activity.findViewById(R.id.goback).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void giftTabListsTheGamesGiftsAndOpensTheirDetail() throws Exception {
		ContentActivity activity = open(0);
		final ListView list = (ListView) activity.findViewById(R.id.lewan_list);
		// SdkServer lists its single gift only for APP_ID, the game id that setUpSdk configured.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("星河物语", list.getAdapter().getItem(0));

		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		// The detail is built from the very intent the list started, which checks that its extras
		// carry what the detail screen needs.
		GiftDetailActivity gift = Robolectric.buildActivity(GiftDetailActivity.class, detail).setup().get();
		assertEquals("星河物语免费礼品卡", ((TextView) gift.findViewById(R.id.lewan_giftdetail_title)).getText().toString());
	}

	@Test
	public void messageTabListsTheAccountsMessages() throws Exception {
		// SdkServer has messages only for the seed account, three of them.
		Global.userName = SdkServer.SEED_CODE;
		ContentActivity activity = open(3);
		final ListView list = (ListView) activity.findViewById(R.id.lewan_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Each item joins a message's title and content with a newline.
		assertEquals("欢迎\n欢迎来到星河物语", list.getAdapter().getItem(0));
	}
}
