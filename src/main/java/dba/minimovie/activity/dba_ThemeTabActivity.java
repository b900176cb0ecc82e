/*
 * Shows a two-page theme picker, "ALL" and "RECOMMENDED", in a ViewPager with text tabs and a
 * filter spinner that appears only on the first page. All layout building sits in init. onCreate
 * runs it once the requested orientation is in effect, and onConfigurationChanged runs it again,
 * so views, pager and spinner adapter are rebuilt after a configuration change. Tab clicks, page
 * swipes and spinner picks go through inner listener classes, which reset both tabs with
 * setTabSelection and then highlight one. The spinner filter reads the theme list and list adapter
 * held statically by AllThemeFragment, and hands the matching themes to that adapter.
 */
package dba.minimovie.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.video.maker.CreateVideoActivity;

import dba.minimovie.adapter.SpinnerListAdapter;
import dba.minimovie.fragment.AllThemeFragment;
import dba.minimovie.fragment.RecommendedThemeFragment;
import dba.minimovie.object.ThemeListObject;
import dba.minimovie.slideshow.R;
import dba.minimovie.utils.PreferenceManager;
import dba.minimovie.utils.Utils;
import dba.minimovie.view.CustomTextView;

import java.util.ArrayList;

public class dba_ThemeTabActivity extends ActionBarActivity {

    ImageLoader imageLoader;

    Context mContext;
    Toolbar mToolBar ;
   
    ViewPager pager;
    CustomTextView tvHeader;
    View viewFirst;
    View viewSecond;
    /**
     * Page count returned by ThemePagerAdapter.getCount; getItem builds AllThemeFragment for page
     * 0 and RecommendedThemeFragment for any other position.
     */
    int Numboftabs =2;
   ImageButton ivBtnBack;
  
   
    View.OnClickListener onclickBack = new BackListener();
    View.OnClickListener onclickFirstTab = new FirstTabListener();
    View.OnClickListener onclickSecondTab = new SecondTabListener();
    /**
     * Static so other classes can reach the spinner; each FindBYID call points it at the newly
     * inflated view.
     */
    public static Spinner spFilter; 

    public static SpinnerListAdapter spinAdapter;
    TextView tvTabFirst;
    TextView tvTabSecond;
    LinearLayout llsp;
    int spinnerID = R.id.spinnerZ;
	/**
	 * Image-mode suffix passed to SpinnerListAdapter; being static, it keeps its last value when
	 * FindBYID skips the portrait branch.
	 */
	public static String sufixstr="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
        // In "landscape" mode the layout is built here only when the device is already
        // landscape; otherwise init() is reached through onConfigurationChanged.
        if (PreferenceManager.getImageMode().equals("landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				init();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			init();
		}
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    }
    private void init() {
    	setContentView(R.layout.dba_activity_audio_list);
        mContext = this;
              
        // ImageLoader.getInstance returns a shared singleton; the null check stops init from
        // configuring it again on every configuration change.
        if(imageLoader==null) initImageLoader();
        
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        
        FindBYID();
        setViewPager();
        
        // spinAdapter is static and is rebuilt in FindBYID only when Utils.orientation is
        // portrait. Otherwise the adapter left from an earlier build is attached here.
        spFilter.setAdapter(spinAdapter);
        spFilter.setOnItemSelectedListener(new dba_ThemeTabActivity.FilterSelectedListener());
    }		
    
    
@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-runs init, so setContentView replaces the layout and the pager, tab listeners and
		// spinner adapter are set up anew for the new configuration.
		init();
	}
    
  private void setTabSelection(){
        // Resets both tabs to black text with hidden underlines; each caller then whitens one tab
        // and shows its underline, so one tab looks selected.
        tvTabFirst.setTextColor(Color.BLACK);
        viewFirst.setVisibility(View.INVISIBLE);
      
        tvTabSecond.setTextColor(Color.BLACK);
        viewSecond.setVisibility(View.INVISIBLE);
    }
    
    private void FindBYID(){
   
        tvHeader = (CustomTextView)findViewById(R.id.tvHeader);
        
       tvTabFirst = (TextView)findViewById(R.id.tvTabFirst);
       tvTabFirst.setOnClickListener(onclickFirstTab);
       tvTabSecond = (TextView)findViewById(R.id.tvTabSecond);
       tvTabSecond.setOnClickListener(onclickSecondTab);
       viewFirst = findViewById(R.id.vFirstUnderline);
       viewSecond = findViewById(R.id.vSecondUnderline);
  		spFilter =(Spinner) findViewById(R.id.spinnerZ);
       tvTabFirst.setText("ALL");
      
       tvTabSecond.setText("RECOMMENDED");
     
       int orientation = Utils.orientation;
       if(orientation==Configuration.ORIENTATION_PORTRAIT){
       	// Maps the saved image mode to a suffix: "square" gives n, "portrait" gives p, any other
       	// value gives l; instaidx equal to 2 then forces n whatever the mode.
       	String imgmode = PreferenceManager.getImageMode();
       	if (imgmode.equals("square"))
   		sufixstr="n";
   	else if (imgmode.equals("portrait"))
   		sufixstr="p";
   	else
   		sufixstr = "l";
       	
   	if(CreateVideoActivity.instaidx==2)
   		sufixstr="n";
   	
   	spinAdapter = new SpinnerListAdapter(this, sufixstr);
   }
    
    }
    	
private void setViewPager(){
    	
        pager = (ViewPager)findViewById(R.id.viewpager);
        // A fresh ThemePagerAdapter is made on every init call, and the pager is put back on page
        // 0.
        pager.setAdapter(new ThemePagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new PageChangeListener());
    }
   
    class ThemePagerAdapter extends FragmentPagerAdapter{
		ThemePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new AllThemeFragment() : new RecommendedThemeFragment();
		}
		@Override
		public int getCount() {
			return Numboftabs;
		}
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int position) {
	    	
			// Keeps the tab strip in step with swipes: page 0 whitens the first tab and shows the
			// spinner, page 1 whitens the second tab and hides the spinner with GONE so it takes
			// no space.
			setTabSelection();
	    	if(position==0){
	    		tvTabFirst.setTextColor(Color.WHITE);
		    	if(spFilter!=null)
		    	spFilter.setVisibility(View.VISIBLE);
		        viewFirst.setVisibility(View.VISIBLE);
	    	}
	    	else if(position==1){
				if (PreferenceManager.getImageMode().equals("landscape"))
	    		tvTabSecond.setTextColor(Color.WHITE);
				else
		    		tvTabSecond.setTextColor(Color.WHITE);				
		    	
		    	if(spFilter!=null)
				spFilter.setVisibility(View.GONE);
		        viewSecond.setVisibility(View.VISIBLE);
	    	}
		}
    	
    }
    
   
    class SecondTabListener implements View.OnClickListener{
    	
		@Override
		public void onClick(View v) {

	    	setTabSelection();
	    	
	    	tvTabSecond.setTextColor(Color.WHITE);
	        viewSecond.setVisibility(View.VISIBLE);
	    	// When the page actually changes, this also fires PageChangeListener.onPageSelected,
	    	// which repeats the highlight and sets spinner visibility.
	    	pager.setCurrentItem(1);
		}
    }
    
    class FirstTabListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {

	    	setTabSelection();
	    	
	    	tvTabFirst.setTextColor(Color.WHITE);
	        viewFirst.setVisibility(View.VISIBLE);
		    pager.setCurrentItem(0);
		}
    }
  
    class BackListener implements View.OnClickListener{
    	
		@Override
		public void onClick(View v) {
			onBackPressed();

		}
    }
   
    
    private void initImageLoader() {

    	// Sets up the shared loader with a weak-reference memory cache and default options that
    	// cache in memory and on disk, decode as RGB_565 and fade images in over 400 ms.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.memoryCache(new WeakMemoryCache())
		.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(400)).build()).build();
			
    	imageLoader = ImageLoader.getInstance();
    	imageLoader.init(config);
    }
    class FilterSelectedListener implements AdapterView.OnItemSelectedListener{

    	@Override
    	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
    			long arg3) {
    		
    		// The "Select Theme" entry restores the whole theme list. Any other entry keeps themes
    		// whose lowercased name contains the selected text as given; for example "love" keeps
    		// "Lovely Days" because "lovely days" contains it.
    		if(!spFilter.getSelectedItem().toString().equals("Select Theme")){  
    			ArrayList<ThemeListObject> themeFilter = new ArrayList<ThemeListObject>();
    			int length = AllThemeFragment.themeArr.size();
    			String selstr = spFilter.getSelectedItem().toString(); 
    			for(int i=0; i<length; i++){
    				if(AllThemeFragment.themeArr.get(i).themeName.toLowerCase().indexOf(selstr) != -1){
    					themeFilter.add(AllThemeFragment.themeArr.get(i));
    				}
    			}
    			 // The null check skips the update when AllThemeFragment has not built its adapter
    			 // yet.
    			 if(AllThemeFragment.themeListAdapter !=null) AllThemeFragment.themeListAdapter.addAll(themeFilter);
    		}else{
    			 if(AllThemeFragment.themeListAdapter !=null) AllThemeFragment.themeListAdapter.addAll(AllThemeFragment.themeArr);
    		}  
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> arg0) {

    	}
    }
    
    @Override
    public void onBackPressed() {
   		// Reports RESULT_CANCELED to the calling activity before closing; BackListener routes here
   		// too.
   		setResult(RESULT_CANCELED);
		finish();

    }
    @Override
	protected void onDestroy() {
    	
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		
    	// Clears the disk and memory caches of the shared loader and drops the reference, so the
    	// next init sees null and calls initImageLoader again.
    	if(imageLoader!=null){
    		imageLoader.clearDiskCache();
    		imageLoader.clearMemoryCache();
    		imageLoader = null;
    	}
	}
	
}
