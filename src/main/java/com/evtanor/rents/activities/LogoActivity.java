/*
 * Shows the home screen, whose three menu buttons start hidden and, on first window focus, are
 * spaced to fit the screen height and then slide in one after another. Each button opens
 * TabActivity at its own tab index, and taps are ignored while the slides are running. The
 * installed version name is shown under the logo. Every activity started from here, tabs included,
 * opens without a transition animation.
 */
package com.evtanor.rents.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanor.rents.R;
import com.evtanor.rents.SuperActivity;

import org.tordemex.library.utils.ViewAnimations;

public class LogoActivity extends SuperActivity {
	/**
	 * Ensures the layout pass and the slide-in run only on the first focus gain; later focus
	 * changes, such as returning from a tab, do nothing.
	 */
	private boolean		        mFocusProcessed = false;
	private FrameLayout 		mLinearLayoutFindStore;
	private FrameLayout 		mLinearLayoutEquipmentSpecs;
	private FrameLayout 		mLinearLayoutIndustryNews;
	
	private Handler             mHandler = new Handler();
	/**
	 * Set when the slides begin and cleared only when the last one ends; the three button handlers
	 * check it.
	 */
	private boolean             mAnimating = false;
	/**
	 * Both values are in milliseconds: each slide lasts 500, and the second and third start 300
	 * and 600 after the first.
	 */
	private static final int    ANIMATION_DURATION = 500;
	private static final int    ANIMATION_INTERVAL = 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hide title bar
		super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logo);
		membersInitialize();
		
		this.uiInitialize();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	    // View heights are known only after layout, which has happened by the time the window
	    // first gains focus.
	    if (hasFocus && !mFocusProcessed) {
	    	mFocusProcessed = true;
	    	
	    	ViewGroup contentLayout = (ViewGroup) getWindow().getDecorView();
	    	int layoutHeight = contentLayout.getHeight();
	    	// With a zero height the layout margins are kept, but the buttons still slide in.
	    	if (layoutHeight > 0) {
	    		// The heights are fractions of a 900-unit design. For a 900 px window and 60 px
	    		// buttons: top margin 145, blank space 360, interval (360 - 180) / 4 = 45, so the
	    		// first button sits 190 below its anchor and the next two 45 apart. Integer
	    		// division truncates, and the interval goes negative when three buttons are taller
	    		// than the blank space.
	    		int topMargin = layoutHeight * 145 / 900;
	    		int blankSpaceHeight = layoutHeight * 360 / 900;
	    		int buttonHeight = mLinearLayoutFindStore.getHeight();
	    		int buttonInterval = (blankSpaceHeight - buttonHeight * 3) / 4;
	    		
	    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLinearLayoutFindStore.getLayoutParams();
	    		params.topMargin = topMargin + buttonInterval;
	    		mLinearLayoutFindStore.setLayoutParams(params);
	    		
	    		params = (RelativeLayout.LayoutParams)mLinearLayoutEquipmentSpecs.getLayoutParams();
	    		params.topMargin = buttonInterval;
	    		mLinearLayoutEquipmentSpecs.setLayoutParams(params);
	    		
	    		params = (RelativeLayout.LayoutParams)mLinearLayoutIndustryNews.getLayoutParams();
	    		params.topMargin = buttonInterval;
	    		mLinearLayoutIndustryNews.setLayoutParams(params);
	    	}
	    	
	        this.animationStart();
	    }
	}
	private void uiInitialize() {
		// The buttons stay invisible until their own slide starts, so none of them shows in its
		// final place beforehand.
		mLinearLayoutFindStore.setVisibility(View.INVISIBLE);
		mLinearLayoutEquipmentSpecs.setVisibility(View.INVISIBLE);
		mLinearLayoutIndustryNews.setVisibility(View.INVISIBLE);
	}
	private void animationStart() {
		this.mAnimating = true;
		// Each button turns visible in onAnimationStart, so it appears only when its own slide
		// begins.
		ViewAnimations.translate(mLinearLayoutFindStore, mLinearLayoutFindStore.getWidth()*-1, 0, 0, 0, ANIMATION_DURATION, 0, false, new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {	
			}
			@Override
			public void onAnimationStart(Animation animation) {
				mLinearLayoutFindStore.setVisibility(View.VISIBLE);
			}	
		});
		
		// Industry news slides in second and equipment specs third.
		mHandler.postDelayed(new Runnable() {
			   public void run() {
				   ViewAnimations.translate(mLinearLayoutIndustryNews, mLinearLayoutIndustryNews.getWidth()*-1, 0, 0, 0, ANIMATION_DURATION, 0, false, new Animation.AnimationListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {	
						}
						@Override
						public void onAnimationStart(Animation animation) {
							mLinearLayoutIndustryNews.setVisibility(View.VISIBLE);
						}	
					});
			   }
		}, ANIMATION_INTERVAL);
		
		mHandler.postDelayed(new Runnable() {
			   public void run() {
				   ViewAnimations.translate(mLinearLayoutEquipmentSpecs, mLinearLayoutEquipmentSpecs.getWidth()*-1, 0, 0, 0, ANIMATION_DURATION, 0, false, new Animation.AnimationListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
							// All slides share one duration and this one starts last, so it also
							// ends last and unlocks the buttons.
							mAnimating = false;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {	
						}
						@Override
						public void onAnimationStart(Animation animation) {
							mLinearLayoutEquipmentSpecs.setVisibility(View.VISIBLE);
						}	
					});
			   }
		}, ANIMATION_INTERVAL*2);
	}
	
	private void membersInitialize() {
		mLinearLayoutFindStore = (FrameLayout)findViewById(R.id.linearlayoutFindStore);
		mLinearLayoutEquipmentSpecs = (FrameLayout)findViewById(R.id.linearlayoutEquipmentSpecs);
		mLinearLayoutIndustryNews = (FrameLayout)findViewById(R.id.linearlayoutIndustryNews);
		
		// Set version number to TextView
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi;
			// If the package lookup fails, the trace is printed and the version text stays as the
			// layout sets it.
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			TextView textView = (TextView)findViewById(R.id.TextViewVersionNumber);
			textView.setText("v" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tab indexes: 0 opens find store, 1 equipment specs, 2 industry news.
	 */
	public void onFindStore(View v) {
		if (!mAnimating) {
			Intent intent = new Intent(this, TabActivity.class);
			intent.putExtra("TabIndex", 0);
			this.startActivity(intent);
		}
	}
	
	public void onIndustryNews(View v) {
		if (!mAnimating) {
			Intent intent = new Intent(this, TabActivity.class);
			intent.putExtra("TabIndex", 2);
			this.startActivity(intent);
		}
	}
	
	public void onEquipmentSpecs(View v) {
		if (!mAnimating) {
			Intent intent = new Intent(this, TabActivity.class);
			intent.putExtra("TabIndex", 1);
			this.startActivity(intent);
		}
	}
	
	/**
	 * Applies to every startActivity call from this screen, so all three tabs open without an
	 * animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}
}
