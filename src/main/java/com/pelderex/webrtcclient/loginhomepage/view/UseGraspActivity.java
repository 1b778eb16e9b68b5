/*
 * Shows a swipeable guide of five image-and-title pages with a row of dot indicators, and records
 * in shared preferences that the guide has been seen. onCreate must read the intent extras before
 * binding views, because binding uses backOnly to choose between the back image and the skip and
 * use controls. It must also build the pages before setting up the pager, which enables the first
 * dot and jumps to adapter position 5000 (five images times 1000). A Handler advances the pager
 * every three seconds until the last image is selected, and touches pause it on down and restart
 * it on up. onPageSelected reduces the adapter position modulo the image count to the index kept
 * in currentPage, which the dots, the controls and the drag limits all read.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;
import com.pelderex.webrtcclient.common.util.Constants;
import com.pelderex.webrtcclient.loginhomepage.adapter.GraspPagerAdapter;

import java.util.ArrayList;

/**
 * “快速上手”引导页
 */

public class UseGraspActivity extends CCIBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Drawable ids of the guide images; their count is the page count used for the dots, the
     * modulo arithmetic and every last-page check.
     */
    private int[] imageResIds;
    private String[] titles;
    /**
     * One inflated page per image, in the same order as imageResIds, handed to the pager adapter.
     */
    private ArrayList<View> pageViews;

    private TextView skipText;
    private Button useButton;
    private ImageView backImage;

    /**
     * The same Runnable reference must be passed to postDelayed and removeCallbacks, or removal
     * will not find the pending task.
     */
    private Handler autoScrollHandler = new Handler();
    private Runnable autoScrollTask;
    /**
     * Image index from 0 to imageResIds.length - 1, not the raw adapter position; it starts at 0
     * to match the dot enabled in setupPager.
     */
    private int currentPage = 0;

    float lastTouchX = 0; //在手指触摸的时候赋值
    /**
     * Set from FROM_HOMEPAGE_KEY; when true only the back image is shown and page changes never
     * toggle the skip and use controls.
     */
    private boolean backOnly = false; //区别进入后的返回键状态

    /**
     * With no extras bundle backOnly stays false, and a bundle without the key also yields false.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.getExtras() == null) {
            return;
        }
        backOnly = intent.getExtras().getBoolean(Constants.FROM_HOMEPAGE_KEY, false);
    }

    private void updateIndicator(final int position) {
        indicatorLayout.getChildAt(position).isEnabled();
        ViewGroup.LayoutParams lp = indicatorLayout.getChildAt(position).getLayoutParams();
        indicatorLayout.getChildAt(position).setLayoutParams(lp);
    }

    private void markFirstRunDone() {
        // commit writes synchronously, and this runs on every creation, including when the guide
        // is opened with backOnly.
        SharedPreferences settings = getSharedPreferences(getString(R.string.PREF_USEGRASP), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(getString(R.string.PREF_USEGRASP_ISFIRST), false);
        editor.commit();
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOnTouchListener(this);
        indicatorLayout = (LinearLayout) findViewById(R.id.cycle_indicator);
        skipText = (TextView) findViewById(R.id.skip_text);
        skipText.setOnClickListener(this);
        useButton = (Button) findViewById(R.id.use_btn);
        useButton.setOnClickListener(this);
        // Returning true on ACTION_MOVE consumes the drag, so the pager cannot move past the last
        // image or before the first, even though adapter positions continue on both sides. A
        // negative X delta is a drag toward the next page. It replaces the activity as the pager's
        // listener, so it hands each event to the activity's onTouch first, which pauses auto-scroll.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UseGraspActivity.this.onTouch(v, event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = event.getX();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // lastTouchX advances only when a move is allowed, so a blocked drag keeps
                        // measuring from the last accepted point: on the last image with
                        // lastTouchX at 300, moves to 280 and then 290 are both consumed.
                        if (currentPage == imageResIds.length - 1 && event.getX() - lastTouchX < 0) {
                            return true;
                        }
                        if (currentPage == 0 && event.getX() - lastTouchX > 0) {
                            return true;
                        }
                        lastTouchX = event.getX();
                        return false;
                }
                return false;
            }
        });
        backImage = (ImageView) findViewById(R.id.back_img);
        backImage.setOnClickListener(this);
        if (backOnly) {
            backImage.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.GONE);
            useButton.setVisibility(View.GONE);
        } else {
            backImage.setVisibility(View.GONE);
            skipText.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds pages and dots in one loop so that child i of indicatorLayout always matches page i;
     * indicatorLayout must already be bound by bindViews.
     */
    private void buildPages() {
        imageResIds = new int[]{R.drawable.use_new_meeting, R.drawable.use_host
                , R.drawable.use_share, R.drawable.use_invite, R.drawable.use_new_contact};
        pageViews = new ArrayList<>();
        // Must hold as many entries as imageResIds, since the loop indexes both arrays with i.
        titles = new String[]{getResources().getString(R.string.str_use_new_meeting)
                , getResources().getString(R.string.str_use_host)
                , getResources().getString(R.string.str_use_share)
                , getResources().getString(R.string.str_use_invite), getResources().getString(R.string.str_use_new_contact)};
        View view;
        for (int i = 0; i < imageResIds.length; i++) {
            view = getLayoutInflater().inflate(R.layout.layout_use_grasp_viewpager, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            TextView title = (TextView) view.findViewById(R.id.cycle_title);
            imageView.setImageResource(imageResIds[i]);
            title.setText(titles[i]);
            pageViews.add(view);

            // Each dot is 10 dp square with 8 dp left and right margins, converted to pixels by
            // dip2px, and starts disabled; the enabled dot marks the current page.
            View v = new View(this);
            v.setBackgroundResource(R.drawable.shape_point);
            v.setEnabled(false);
            int margin = CommonUtils.dip2px(this, 8.0F);
            int size = CommonUtils.dip2px(this, 10.0F);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            indicatorLayout.addView(v, layoutParams);
        }
    }

    private void setupPager() {
        //设置适配器
        viewPager.setAdapter(new GraspPagerAdapter(UseGraspActivity.this, pageViews));
        // Dot 0 is enabled by hand because currentPage starts at 0, and the first onPageSelected
        // disables the dot at currentPage.
        indicatorLayout.getChildAt(0).setEnabled(true);
        //从一个较大的位置开始, 以便左右循环滑动
        viewPager.setCurrentItem(imageResIds.length * 1000);
    }



    /**
     * Back, skip and use all just finish the activity; the first-run flag was already saved in
     * onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
            case R.id.skip_text:
            case R.id.use_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_grasp);

        readIntentExtras();

        bindViews();

        // 设置标识位, 表示已不是第一次运行
        markFirstRunDone();

        // 构造页面
        buildPages();

        // 设置页面
        setupPager();


        //每隔三秒中发送自身
        autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // Once the last image is showing the chain ends, because the task re-posts itself
                // only after advancing.
                if (currentPage != imageResIds.length - 1) {
                    // Steps the adapter position rather than setting an image index, so the pager
                    // moves forward from 5000 and onPageSelected maps the result back.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    autoScrollHandler.postDelayed(autoScrollTask, 3000);
                }
            }
        };
        // The first advance happens three seconds after creation.
        autoScrollHandler.postDelayed(autoScrollTask, 3000);
    }


    @Override
    protected void onDestroy() {
        // Removing the pending task keeps it from touching the pager after the activity is
        // destroyed.
        autoScrollHandler.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // 消除上一次选中的小白点
        indicatorLayout.getChildAt(currentPage).setEnabled(false);
        // With five images, the start position 5000 gives 0, 5003 gives 3 and 4999 gives 4.
        int truePosition = position % imageResIds.length;
        indicatorLayout.getChildAt(truePosition).setEnabled(true);
        for (int i = 0; i < imageResIds.length; i++) {
            updateIndicator(i);
        }
        // currentPage is updated only after the dots, because the old value is what selects the
        // dot to switch off.
        currentPage = truePosition;
        if (backOnly) {
            return;
        }
        // On the last image the use button replaces skip and auto-scroll stops; any other image
        // restores skip and hides the use button with INVISIBLE, which keeps its layout space.
        if (truePosition == imageResIds.length - 1) {
            if (skipText != null) {
                skipText.setVisibility(View.GONE);
            }
            if (useButton != null) {
                useButton.setVisibility(View.VISIBLE);
            }
            //停止轮询
            autoScrollHandler.removeCallbacks(autoScrollTask);
        } else {
            if (skipText != null) {
                skipText.setVisibility(View.VISIBLE);
            }
            if (useButton != null) {
                useButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Returns false so the pager still receives the event and only the timer is affected; pager
     * touches arrive here through the pager's own listener set in bindViews.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //停止轮询
                autoScrollHandler.removeCallbacks(autoScrollTask);
                break;
            case MotionEvent.ACTION_UP:
                //恢复轮询
                autoScrollHandler.postDelayed(autoScrollTask, 3000);
                break;
        }
        return false;
    }
}
