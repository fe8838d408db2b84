/*
 * Hosts a stack of child activity screens inside one ViewAnimator and slides between them.
 * Children are started through the tab host's LocalActivityManager
 * (TabActivity.TabActivityInstance), not through this group's own manager. push records an id in
 * stack and a decor view in history, then animates forward. back pops the top entry, animates
 * backward, removes its view and refreshes the nav bar of the screen now shown. It then destroys
 * the popped activity and strips its leftover records from the manager by reflection. onCreate
 * must run before push or back, because it creates the stack, animator and history.
 */
package com.evtanor.rents.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import com.evtanor.rents.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

public class ShowTabbarActivity extends ActivityGroup
{

	/**
	 * Holds one decor view per stack entry, in the same order as history and stack.
	 */
	ViewAnimator mViewAnimator;
	/**
	 * Ids of the started child activities, with the visible one on top; each id is also the key
	 * used with the tab host's manager.
	 */
	private Stack<String> stack;
	private ArrayList<View> history;
	/**
	 * Set in onCreate to the latest instance; onBackPressed goes through it rather than through
	 * this.
	 */
	public static ShowTabbarActivity group;

	public ShowTabbarActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// An existing stack is kept, but history and the animator are always recreated here.
		if ( stack == null)
		{
			stack = new Stack<String>();
		}
		mViewAnimator = new ViewAnimator(this);
		
		setContentView(mViewAnimator);
		history = new ArrayList<View>();
		group = this;
		

		// The root screen is started on the tab host's manager, and its window's decor view
		// becomes the animator's first child.
		View view = TabActivity.TabActivityInstance
				.getLocalActivityManager()
				.startActivity( "NearestStoresListActivity",
						new Intent(this, NearestStoresListActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		
		// With the stack at size 1 no slide animations are set, so the root screen appears without
		// a transition.
		push("NearestStoresListActivity",view);
	}
	
	public void resetToRootView()
	{
		// back pops one entry per call and does nothing once only the root remains.
		back();		
	}
	
	public void showStorelist()
	{
		if(stack.peek() != "StoresListActivity"){
			// The list screen is started on the tab host's manager and pushed, so it slides in
			// over the current top.
			View view = TabActivity.TabActivityInstance
					.getLocalActivityManager()
					.startActivity( "StoresListActivity",
							new Intent(TabActivity.TabActivityInstance, StoresListActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			
			push("StoresListActivity",view);
		}
	}
	
	public void push(String ID, View view)
	{
		stack.push(ID);
        history.add(view);
		// Slide-left animations are loaded from the second entry onward; they stay set until back
		// replaces them with the slide-right pair.
		if (stack.size() > 1)
		{
			mViewAnimator.setInAnimation(AnimationUtils.loadAnimation(this,
					R.animator.slide_in_left));
			mViewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.animator.slide_out_left));
		}
		mViewAnimator.addView(view);
		// The view was just added as the last child, so showNext moves to it.
		mViewAnimator.showNext();
	}

    public void back()
    {
        // The root is never popped, so destroy is not reached for it.
        if(stack.size() == 1){
           return;
        } 
        String topString = stack.pop();
        if (stack.size() > 0)
        {
             
            LocalActivityManager manager = TabActivity.TabActivityInstance.getLocalActivityManager();
            
        	// The popped entry's decor view is recovered by starting its id again with the intent
        	// it was launched with.
        	Activity activity = manager.getActivity(topString);
        	Intent intent = activity.getIntent();
        	Window wd = manager.startActivity(topString,intent);
        	View view = wd.getDecorView();
        	
            mViewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.animator.slide_in_right));
            mViewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.animator.slide_out_right));
            // showPrevious runs before removeView, so the transition plays from the old top to the
            // entry below it.
            mViewAnimator.showPrevious();
            mViewAnimator.removeView(view);
            history.remove(view);
	
            // The newly revealed activity may be null for an unknown id; the null check then skips
            // refreshing its nav bar.
            activity = manager.getActivity(stack.peek());
        	BaseHoldTabActivity baseactivity =(BaseHoldTabActivity) activity;
            
            if(baseactivity!=null){
            	baseactivity.setNavBarItems();
            }
        }  
		// Runs on every pop, after the view has left the animator and history.
		this.destroy(topString);
    }
    
    
    
    /**
     * After destroyActivity, reflection removes the id from the manager's private mActivities map
     * and its matching record from mActivityArray. Returns false only when the manager is null; a
     * reflection exception is printed and true is still returned.
     */
    public boolean destroy(String id) {
		boolean destroyed = true;
		LocalActivityManager activityManager = TabActivity.TabActivityInstance
				.getLocalActivityManager();
		if (activityManager != null) {
			activityManager.destroyActivity(id, false);
			try {
				Field mActivitiesField = LocalActivityManager.class
						.getDeclaredField("mActivities");
				if (mActivitiesField != null) {
					mActivitiesField.setAccessible(true);
					Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField
							.get(activityManager);
					if (mActivities != null) {
						mActivities.remove(id);
					}
					Field mActivityArrayField = LocalActivityManager.class
							.getDeclaredField("mActivityArray");
					if (mActivityArrayField != null) {
						mActivityArrayField.setAccessible(true);
						ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField
								.get(activityManager);
						if (mActivityArray != null) {
							for (Object record : mActivityArray) {
								Field idField = record.getClass()
										.getDeclaredField("id");
								if (idField != null) {
									idField.setAccessible(true);
									String _id = (String) idField.get(record);
									if (id.equals(_id)) {
										// The method returns straight after removing the record,
										// so the loop never continues over the modified list.
										mActivityArray.remove(record);
										return destroyed;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			destroyed = false;
		}
		return destroyed;
	}
    
    @Override
  	public void onBackPressed() {	
    	group.back();
    }

	@Override
	public void onStart() {
		
        super.onStart();
	}
	
	@Override 
	public void onResume()
	{
        super.onResume();
        
		// On resume, the top child's nav bar is refreshed and its onResume is forwarded.
		Activity activity = TabActivity.TabActivityInstance
				.getLocalActivityManager().getActivity(
						stack.peek());
		
        if(activity!=null)
        {
	    	BaseHoldTabActivity baseactivity =(BaseHoldTabActivity) activity;
	    	if(baseactivity!=null){
	    		baseactivity.setNavBarItems();
	    		baseactivity.onResume();
	    	}
        }          
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
 
	
}
