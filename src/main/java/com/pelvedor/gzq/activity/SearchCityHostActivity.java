/*
 * Hosts two `SearchCityFragment` tabs in a `ViewPager`, domestic at position 0 and overseas at
 * position 1. Clicking a radio button moves the pager through `TabClickListener`. Page changes
 * update which button is selected through `MyOnPageChangeListener`. The back image only finishes
 * the activity, while the fragments set the picked-city result and finish it themselves.
 */
package com.pelvedor.gzq.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseFragmentActivity;
import com.pelvedor.gzq.adapter.TabFragmentPagerAdapter;

import java.util.ArrayList;

public class SearchCityHostActivity extends BaseFragmentActivity {
    private String className2 = getClass().getName();
    private ArrayList<Fragment> fragments;
    private ViewPager viewPager;
    private RadioButton domesticButton, overseasButton;
    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_city_host_activity);
        initViews();
        // `initViews` runs first because the page listener set in `setupPager` updates the
        // buttons.
        setupPager();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        domesticButton = (RadioButton) findViewById(R.id.search_domestic_city_btn);
        domesticButton.setOnClickListener(new TabClickListener(0));
        // Marked selected by hand to match page 0, which is shown first.
        domesticButton.setSelected(true);
        overseasButton = (RadioButton) findViewById(R.id.search_overseas_city_btn);
        overseasButton.setOnClickListener(new TabClickListener(1));
    }

    private void setupPager() {
        // Gets the ViewPager from XML and sets its PagerAdapter for Tab fragment
        viewPager = (ViewPager) findViewById(R.id.vPager);
        fragments = new ArrayList<>();
        // Insertion order fixes the page positions that the tab listeners and `onPageSelected`
        // rely on. Each `newInstance` call replaces `SearchCityFragment.instance`, so after the
        // next line it refers to the overseas tab.
        fragments.add(SearchCityFragment.newInstance(SearchCityFragment.TYPE_DOMESTIC));
        fragments.add(SearchCityFragment.newInstance(SearchCityFragment.TYPE_OVERSEAS));
        viewPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // Set before the page listener is attached, so this call does not reach `onPageSelected`;
        // the initial button state comes from `initViews`.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    /**
     * Tab点击监听器
     */
    public class TabClickListener implements View.OnClickListener {
        /**
         * Pager page this button shows: 0 for domestic, 1 for overseas.
         */
        private int position = 0;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; the button states are then updated by `onPageSelected`.
            viewPager.setCurrentItem(position);
        }

    }


    /**
     * 滑动效果监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Exactly one button is selected for pages 0 and 1; any other position leaves both
            // unchanged.
            switch (position) {
                case 0:
                    domesticButton.setSelected(true);
                    overseasButton.setSelected(false);
                    break;
                case 1:
                    domesticButton.setSelected(false);
                    overseasButton.setSelected(true);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
