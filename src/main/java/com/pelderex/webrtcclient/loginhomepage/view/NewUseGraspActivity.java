/*
 * Runs a guide slideshow of eight images in a ViewPager, with a row of dot indicators and a timer
 * that advances the page. onCreate reads whether the screen was opened from the home page, which
 * shows a back arrow instead of the skip and use controls. It records that the guide has been
 * shown, builds one page view and one dot for each image, and starts the pager at a high position.
 * The Handler task moves to the next page every 3000 ms. A finger touching down on the pager
 * pauses it, and lifting the finger schedules it again. Each page change moves the enabled dot to
 * the page's position modulo the image count.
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

public class NewUseGraspActivity extends CCIBaseActivity implements
ViewPager.OnPageChangeListener,View.OnClickListener, View.OnTouchListener{
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private TextView skipText;
	private Button useButton;
	private ImageView backImage;
	private ArrayList<View> pageViews;
	private Handler handler = new Handler();
	/**
	 * Index of the enabled dot, always in the range 0 to guideImages.length - 1 rather than the
	 * raw pager position.
	 */
	private int selectedPosition = 0;
	private int[] guideImages;
	private Runnable autoScrollTask;
	float pageOffset = 0;
	private boolean fromSettings = false;
	
	private void readIntentFlag() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			// The flag defaults to false when the key is absent, and there are no extras at all on
			// a plain launch.
			fromSettings = intent.getExtras().getBoolean(Constants.FROM_HOMEPAGE_KEY, false);
		}
	}
	
	private void refreshIndicator(int position){
		if(indicatorLayout.getChildAt(position).isEnabled())
		{
			ViewGroup.LayoutParams layoutParams = indicatorLayout.getChildAt(position).getLayoutParams();
			indicatorLayout.getChildAt(position).setLayoutParams(layoutParams);
		}
		else
		{
			ViewGroup.LayoutParams layoutParams = indicatorLayout.getChildAt(position).getLayoutParams();
			indicatorLayout.getChildAt(position).setLayoutParams(layoutParams);
		}
	}
	

	/**
	 * Writes the first-use flag as false as soon as the guide opens, whether or not the user
	 * reaches the end.
	 */
	private void markGuideShown() {
		SharedPreferences prefs = getSharedPreferences(getString(R.string.PREF_USEGRASP), MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getString(R.string.PREF_USEGRASP_ISFIRST), false);
		editor.commit();
	}

	private void initViews(){
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(this);
        viewPager.setOnTouchListener(this);
        indicatorLayout = (LinearLayout)findViewById(R.id.cycle_indicator);
        skipText = (TextView)findViewById(R.id.skip_text);
        skipText.setOnClickListener(this);
        useButton = (Button)findViewById(R.id.use_btn);
        useButton.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.back_img);
        backImage.setOnClickListener(this);
        // From the home page only the back arrow shows; otherwise skip and use show instead. All
        // three finish the activity.
        if (fromSettings) {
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
	 * Needs indicatorLayout from initViews, because it adds one disabled 10dp dot with 8dp side
	 * margins for each image.
	 */
	private void initGuideImages(){
		guideImages = new int[]{R.drawable.use_one,
				R.drawable.use_two,R.drawable.use_three,R.drawable.use_four,
				R.drawable.use_five,R.drawable.use_six,R.drawable.use_seven,
				R.drawable.use_eight};
		pageViews = new ArrayList<View>();
		for(int i=0;i<guideImages.length;i++){
			View view = getLayoutInflater().inflate(R.layout.layout_use_grasp_viewpager, null);
			ImageView iv = (ImageView)view.findViewById(R.id.image);
			TextView tv = (TextView)view.findViewById(R.id.cycle_title);
			iv.setImageResource(guideImages[i]);
			
			pageViews.add(view);
			
			View v = new View(this);
			v.setBackgroundResource(R.drawable.shape_point);
			v.setEnabled(false);
			int margin = CommonUtils.dip2px(this, 8);
			int size = CommonUtils.dip2px(this, 10);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
			layoutParams.leftMargin = margin;
			layoutParams.rightMargin = margin;
			indicatorLayout.addView(v, layoutParams);
		}
	}
	private void setupPager(){
		viewPager.setAdapter(new GraspPagerAdapter(this,pageViews));
		// The first dot is enabled here because onPageSelected has not run yet to enable one.
		indicatorLayout.getChildAt(0).setEnabled(true);
		// With eight images the pager starts at 8 * 1000 = 8000. Since 8000 % 8 is 0, this lines
		// up with the dot enabled above.
		viewPager.setCurrentItem(guideImages.length * 1000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip_text:
		case R.id.use_btn:
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.initWindow(NewUseGraspActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_use_grasp);
		// The flag must be read before initViews, which picks the visible controls from it.
		readIntentFlag();
		initViews();
		markGuideShown();
		initGuideImages();
		setupPager();
        // Advances one page and reschedules itself, so the pager moves every 3000 ms until the
        // callback is removed (on touch, and for good when the screen goes).
        autoScrollTask = new Runnable()
        {
            public void run()
            {
               	viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
              	handler.postDelayed(autoScrollTask, 3000);
            }
        };
        // Removed in onDestroy so the task does not keep posting after the activity is gone.
        handler.postDelayed(autoScrollTask, 3000);
	}
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(autoScrollTask);
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) { }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {
		// The previous dot is disabled using the stored index, before the new one is worked out.
		indicatorLayout.getChildAt(selectedPosition).setEnabled(false);
		// Maps the raw pager position to an image index. For example, 8003 % 8 is 3, so the fourth
		// dot becomes enabled.
		selectedPosition = position%guideImages.length;
        indicatorLayout.getChildAt(selectedPosition).setEnabled(true);
        for (int i = 0; i < guideImages.length; i++) {
            refreshIndicator(i);
        }
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Stops the timer while a finger is down, so it does not change the page under the
                // user.
                handler.removeCallbacks(autoScrollTask);
                break;

            case MotionEvent.ACTION_UP:
                handler.postDelayed(autoScrollTask, 3000);
                break;
        }
		// Returns false so the ViewPager still gets the event and can handle the swipe itself.
		return false;
	}
}
