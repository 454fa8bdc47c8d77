/*
 * A full-screen, portrait pager over the image paths or URLs passed in the start intent under
 * "images", opening at "clickedIndex". onCreate reads the extras, sets the layout, then runs
 * findViews and setupViewPager in that order, because setup needs both the views and the paths.
 * Each path gets one ImageViewFragment, and the adapter serves them from the shared fragments
 * list. The page listener updates the counter and calls the pause/resume hooks of the outgoing and
 * incoming pages.
 */
package com.velleto.gyy.im;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velleto.gyy.R;

import java.util.ArrayList;
import java.util.List;

public class ImageViewActivity extends FragmentActivity {
    private ViewPager viewPager;
    private TextView currentText, totalText;
    private ArrayList<String> imagePaths;
    /**
     * Index of the page on screen. It starts at clickedIndex (0 when absent) and is overwritten in
     * onPageSelected, so at each selection it still names the page being left.
     */
    private int startIndex;
    private List<Fragment> fragments;

    private void setupViewPager() {
        // Total shown as "/N", e.g. "/5", next to the 1-based current number.
        totalText.setText("/" + imagePaths.size());
        fragments = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            ImageViewFragment fragment = new ImageViewFragment();
            fragment.setImagePath(imagePaths.get(i));
            fragments.add(fragment);
        }
        // The offscreen limit equals the page count, so no page's view is torn down while swiping,
        // and every decoded image stays in memory.
        viewPager.setOffscreenPageLimit(imagePaths.size());
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                fragments.get(startIndex).onPause(); // 调用切换时前一个Fragment的onPause()方法
                startIndex = position;
                // Addition happens before string concatenation: position 2 gives 2 + 1 = 3, shown
                // as "3".
                currentText.setText(startIndex + 1 + "");
                // onResume is called only on an attached fragment.
                if (fragments.get(position).isAdded()) {
                    fragments.get(position).onResume(); // 调用切换后Fragment的onResume()方法
                }
            }
        });
        viewPager.setCurrentItem(startIndex);
        // Set here directly, because the listener is not called when the start page is already the
        // current item (index 0).
        currentText.setText(startIndex + 1 + "");
    }

    class ImagePagerAdapter extends FragmentPagerAdapter {
        protected FragmentManager fragmentManager;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            // Count and items come from the same list, so positions match the order of the paths.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    protected void findViews() {
        viewPager = findViewById(R.id.images_vp);
        currentText = findViewById(R.id.imageView_current_tv);
        totalText = findViewById(R.id.imageView_total_tv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("images")) {
                imagePaths = data.getStringArrayList("images");
            }
            if (data.containsKey("clickedIndex")) {
                startIndex = data.getInt("clickedIndex");
            }
        }

        setContentView(R.layout.activity_image_view);

        findViews();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        // Runs each page's onDestroy hook before the activity's own teardown.
        if (fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                fragment.onDestroy();
            }
        }
        super.onDestroy();
    }
}
