/*
 * Hosts a four-page swipeable screen: a ViewPager filled by MyPagerAdapter, with a
 * PagerSlidingTabStrip bound to it for the tab titles. The layout and view ids are looked up by
 * name through FileUtil at runtime. The launching intent's "index" extra picks the starting page,
 * and that tab's title is tinted with the underline color. The "goback" view closes the activity.
 */
package com.fenletro.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.sdk.fragment.BaseFragment;
import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.wedgit.PagerSlidingTabStrip;

public class ContentActivity extends FragmentActivity {

    private ViewPager m_pager;
    private PagerSlidingTabStrip m_tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(FileUtil.getResIdFromFileName(this, "layout", "lewan_content"));
        
        m_pager = (ViewPager) findViewById(FileUtil.getResIdFromFileName(this, "id", "pager"));
        m_tabs = (PagerSlidingTabStrip) findViewById(FileUtil.getResIdFromFileName(this, "id", "tabs"));

        // The pager gets its adapter before the strip is attached, so the strip is bound to a
        // pager that already has its four pages.
        m_pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        m_tabs.setViewPager(m_pager);
        // Indicator and underline share one opaque ARGB color, and getUnderlineColor below reuses
        // it for the selected tab's text.
        m_tabs.setIndicatorColor(0xFF2691E9);
        m_tabs.setUnderlineColor(0xFF2691E9);
        m_tabs.setTextSize(30);
        
        // A missing "index" extra falls back to 0, the first tab; for example, index 2 opens the
        // third page and tints the third title.
        int index = getIntent().getIntExtra("index", 0);
        m_pager.setCurrentItem(index);
        // Treats the strip's first child as the row holding one TextView per tab in page order. An
        // index past the last tab makes getChildAt return null, which the check below skips.
        LinearLayout rootLayout = (LinearLayout) m_tabs.getChildAt(0);
        TextView targetTextView = (TextView) rootLayout.getChildAt(index);
        if(targetTextView != null){
        	targetTextView.setTextColor(m_tabs.getUnderlineColor());
        }
        findViewById(FileUtil.getResIdFromFileName(this, "id", "goback")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    /**
     * Four fixed pages; count, titles and BaseFragment.newInstanse positions all follow TITLES by
     * index.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = { "礼包", "账户", "客服", "消息" };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return BaseFragment.newInstanse(position);
        }

    }
}
