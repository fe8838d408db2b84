/*
 * Hosts four tab screens as child activities of an ActivityGroup, under a custom title bar that
 * those screens drive. onCreate publishes this instance in the static TabActivityInstance, builds
 * the bar and the tabs, then selects the tab named by the launching intent's "TabIndex" extra.
 * Child screens call the public methods to set the title, show or hide the left and right items,
 * switch the right item between text and image, and swap in the web view bar. Each finish and
 * startActivity call through this class adds a slide animation, and the hardware back key does
 * nothing here.
 */
package com.evtanor.rents.activities;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.FontUtils;

public class TabActivity extends ActivityGroup {

    private TabHost tHost;
    /**
     * Set in onCreate to the most recently created instance so other screens can reach the title
     * bar and tabs; it stays null until then.
     */
    public static TabActivity TabActivityInstance = null;
    public static final int TRANS_ANIM_NONE = 0;
    public static final int TRANS_ANIM_FADE = 1;
    public static final int TRANS_ANIM_SLIDE_LEFT = 2;
    public static final int TRANS_ANIM_SLIDE_RIGHT = 3;
    private FrameLayout mFrameLayoutLeftNavBar;
    private FrameLayout mFrameLayoutRightNavBar;
    private Button mBackButton;
    private Button mRightButton;
    private ImageButton mRightImageButton;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title has to be requested before setContentView, and its layout is set
        // afterwards with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_host);
         
        TabActivityInstance = this;
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);     
        mFrameLayoutLeftNavBar = (FrameLayout) findViewById(R.id.FrameLayoutLeftNavItem);
        mFrameLayoutRightNavBar = (FrameLayout) findViewById(R.id.FrameLayoutRightNavItem);

        mBackButton = (Button) findViewById(R.id.ButtonLeft);
        mRightButton = (Button) findViewById(R.id.ButtonRight);
        mRightImageButton = (ImageButton) findViewById(R.id.ImageButtonRight);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        this.getWindow().setBackgroundDrawable(colorDrawable);
        
        FontUtils.setCustomFont(findViewById(R.id.TextViewTitle), this.getAssets());
        FontUtils.setCustomFont(mBackButton, this.getAssets());
        FontUtils.setCustomFont(mRightButton, this.getAssets());

        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // By default the left button closes the whole tab host. Screens such as
                // StoresListActivity replace this listener through getBackButton.
                TabActivity.this.finish();
            }
        });
        
            tHost = (TabHost) findViewById(android.R.id.tabhost);

            // Setting up with the local activity manager lets tabs use intents as their content,
            // and it has to happen before any addTab call.
            tHost.setup(getLocalActivityManager());        
          
            // The order of these calls fixes the tab indices: Locations is 0, Specs 1, News 2 and
            // More 3. setTabIdx depends on this.
            addTab("Locations",R.drawable.tab_location,ShowTabbarActivity.class);
            addTab("Specs",R.drawable.tab_specs,SpecsActivity.class);
            addTab("News",R.drawable.tab_news,NewsActivity.class);
            addTab("More",R.drawable.tab_more,MoreActivity.class);
            
            tHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                
                @Override
                public void onTabChanged(String tabId) {
                    tabIndexUpdate();                      
                }
            });
          
            // The extra must be an Integer. Missing extras or a missing key make this throw,
            // either here or when the value is unboxed for setCurrentTab.
            Integer tab = (Integer)this.getIntent().getExtras().get("TabIndex");
            tHost.setCurrentTab(tab);
            tabIndexUpdate();
        
    }
    
    private  void tabIndexUpdate(){
    }
    
   public void setTabIdx(int idx) {
        tHost.setCurrentTab(idx);
        
        // Selecting tab 0 also resets ShowTabbarActivity.group to its root view.
        if (idx == 0) {
            ShowTabbarActivity.group.resetToRootView();
        }
    }
    
    private void addTab(String labelId, int drawableId, Class aClass) {
       Intent intent = new Intent(this, aClass);
       TabHost.TabSpec spec = tHost.newTabSpec(labelId);       
       
       // The tabs view is passed only so the indicator gets suitable layout params; attachToRoot
       // is false because TabHost attaches the indicator through the spec.
       View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, (ViewGroup) findViewById(android.R.id.tabs), false);
       TextView title = (TextView) tabIndicator.findViewById(R.id.title);
       title.setText(labelId);
       // The font is loaded from assets again on every addTab call.
       Typeface arialboldFontTypeFace = Typeface.createFromAsset(this.getAssets(),"fonts/arialbold.ttf");
       title.setTypeface(arialboldFontTypeFace);
       
       ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
       icon.setImageResource(drawableId);      

       spec.setIndicator(tabIndicator).setContent(intent);
       tHost.addTab(spec);
       
       FontUtils.setCustomFont(tabIndicator, this.getAssets());
    }
    
    public void setNavBarTitle(String title) { 
        TextView textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
        textViewTitle.setText(title);
    }
        
    public void setLeftNavItemHidden(boolean hidden)
    {
       if(hidden)
       {
           mFrameLayoutLeftNavBar.setVisibility(View.GONE);
       }
       else
       {
           mFrameLayoutLeftNavBar.setVisibility(View.VISIBLE);
       }
    }
    
    public void setRightNavItemHidden(boolean hidden)
    {
       if(hidden) 
       {          
           mFrameLayoutRightNavBar.setVisibility(View.GONE);
       }
       else
       {
           mFrameLayoutRightNavBar.setVisibility(View.VISIBLE);
       }
    }
    
     public void setLeftNavItemText(String text) { 
        // The text is padded with one space on each side.
        mBackButton.setText(" "+text+" ");
    }
     
     public Button getBackButton() {
         return mBackButton;
     }
     
     /**
      * The right item is either a text button or an image button. This method and
      * setRightNavItemImageResource each show one and hide the other.
      */
     public void setRightNavItemText(String text) {
         mRightButton.setVisibility(View.VISIBLE);
         mRightImageButton.setVisibility(View.GONE);
         mRightButton.setText(text);
     }
     
     public void setRightNavItemImageResource(int imageResourceId) {
         mRightButton.setVisibility(View.GONE);
         mRightImageButton.setVisibility(View.VISIBLE);
         mRightImageButton.setImageResource(imageResourceId);
     }
     
     public View getRightNavButton() {
         // Returns whichever right item is visible, so a caller should choose text or image before
         // attaching a listener.
         return mRightButton.getVisibility() == View.VISIBLE ? mRightButton : mRightImageButton;
     }
     
     public void showWebViewBar() {
         // INVISIBLE, unlike GONE, keeps the nav items' space in the layout while the web view bar
         // is shown.
         this.findViewById(R.id.FrameLayoutLeftNavItem).setVisibility(View.INVISIBLE);
         this.findViewById(R.id.FrameLayoutRightNavItem).setVisibility(View.INVISIBLE);
         this.findViewById(R.id.TextViewTitle).setVisibility(View.INVISIBLE);
         this.findViewById(R.id.RelativeLayoutWebViewBars).setVisibility(View.VISIBLE);
         
         Button backButton = (Button)this.findViewById(R.id.ButtonBack); 
         // Back on the web view bar finishes the whole tab host.
         backButton.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View view) {
		    	TabActivity.this.finish();
		    }
		 });
     }
     
     public void hideWebViewBar() {
         this.findViewById(R.id.FrameLayoutLeftNavItem).setVisibility(View.VISIBLE);
         this.findViewById(R.id.FrameLayoutRightNavItem).setVisibility(View.VISIBLE);
         this.findViewById(R.id.TextViewTitle).setVisibility(View.VISIBLE);
         // Undoes showWebViewBar by showing the nav items and title again and hiding the web view
         // bar.
         this.findViewById(R.id.RelativeLayoutWebViewBars).setVisibility(View.INVISIBLE);
     }
     
    @Override
    public void onBackPressed()
    { 
       // Overridden to do nothing, so navigation goes only through the nav bar buttons.
       return;
    }
    
    @Override
    public void finish()
    {
       super.finish();
       // overridePendingTransition has to follow finish (or startActivity below) directly to
       // replace the default transition.
       overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
    }

    @Override
    public void startActivity(Intent intent)
    {

        super.startActivity(intent);

        overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_left);

    }

}
