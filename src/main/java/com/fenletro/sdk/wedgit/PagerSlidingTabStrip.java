/*
 * Tab bar for a ViewPager. setViewPager builds one equal-width TextView per page from the
 * adapter's titles. A tap on a tab moves the pager, and the pager's page change calls
 * onPageSelected, which records the tab and repaints. onDraw draws a thin line across the bottom
 * and a thicker bar under the current tab.
 */
package com.fenletro.sdk.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏: 每页一个TextView标签,当前页下画指示条
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int TAB_TEXT_COLOR = 0xFF666666;

	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private int currentPosition;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int textSize = 24;

	/**
	 * The single LinearLayout child fills the viewport, so tabs stretch across the whole width
	 * when they fit.
	 */
	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The pager needs an adapter first. setOnPageChangeListener replaces any listener the pager
	 * already had, and the tabs are rebuilt from scratch, so calling this again is allowed.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(this);
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Copied into a final local so each click handler keeps its own page index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(TAB_TEXT_COLOR);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share; with 4 tabs on 480 px, each is
			// 120 px.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Taken from the pager so the bar starts under the page already shown, for example a tab
		// chosen by an intent extra.
		currentPosition = pager.getCurrentItem();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setUnderlineColor(int color) {
		underlineColor = color;
		invalidate();
	}

	public int getUnderlineColor() {
		return underlineColor;
	}

	/**
	 * Sizes are in pixels, not sp; the new size applies to existing tabs and is kept for tabs
	 * built later.
	 */
	public void setTextSize(int size) {
		textSize = size;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(underlineColor);
		// A 2 px line along the bottom across all tabs.
		canvas.drawRect(0, height - 2, tabsContainer.getWidth(), height, paint);
		View tab = tabsContainer.getChildAt(currentPosition);
		// Null when there are no tabs or the position is past the last one; then only the line is
		// drawn.
		if (tab != null) {
			paint.setColor(indicatorColor);
			// An 8 px bar spanning the current tab; with 120 px tabs and position 2, it runs from
			// x 240 to 360.
			canvas.drawRect(tab.getLeft(), height - 8, tab.getRight(), height, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		// The selected tab takes underlineColor and all others go back to TAB_TEXT_COLOR, so
		// exactly one tab differs.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? underlineColor : TAB_TEXT_COLOR);
		}
		invalidate();
	}

	/**
	 * Scroll progress is ignored; the bar jumps when a page is selected instead of sliding.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
