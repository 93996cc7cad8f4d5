package at.wetter.wetterpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import at.wetter.wetterpro.util.IabHelper;
import at.wetter.wetterpro.util.IabResult;
import at.wetter.wetterpro.util.Inventory;
import at.wetter.wetterpro.util.Purchase;

import com.galvovik.advantage.Advantage;
import com.galvovik.advantage.EventHandler;
import com.galvovik.advantage.util.ENUM;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class TabLayoutActivity extends TabActivity {

	static TabHost tabhost;
	public static ArrayList<BasicNameValuePair> history;
	public static boolean Back_Flag;
	public static TabLayoutActivity group;	
	static DLL dll;
	private static Activity activity = null;
    
    // iab 
	static IabHelper mHelper;
	
	// advantage
	public static Advantage preload;
	protected static boolean isPreloadShowing = false;
	protected static List<Callable<Boolean>> advertCommandStack = new ArrayList<Callable<Boolean>>();
    private LinearLayout container;
    
    // progressbar
    private static LinearLayout progressBarContainer;
    private static ImageView progressBar;
    
    // DEBUG TAG
    private static final String DEBUG_TAG = "Wetter.at";
	
    // Callback for when a purchase is finished
    protected static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d(DEBUG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            
            if (result.isFailure()) {
                Log.e(DEBUG_TAG, "Error purchasing: " + result);

                // item is already owned by user
                if(result.getResponse() == 7)
                {
                	Toast.makeText(activity,"You already own this Product.",Toast.LENGTH_LONG).show();
                	// still save premium data
                	savePremiumData();
                }
                
                return;
            }
            else {
		        	if (!verifyDeveloperPayload(purchase)) {
		            Log.e(DEBUG_TAG, "Error purchasing. Authenticity verification failed.");
		            return;
		    	}
		
		            Log.d(DEBUG_TAG, "Purchase successful.");
		
		    	if (purchase.getSku().equals("wetter_pro_1")) {
		    		// bought the premium upgrade!
		    		Log.d(DEBUG_TAG, "Purchase state: " + purchase.getPurchaseState());
		    		
		    		// 0 = purchased
		    		if(purchase.getPurchaseState() == 0)
		    		{
		    			Log.d(DEBUG_TAG, "Purchase is premium upgrade. Congratulating user.");
		    			// save the premium data
			            savePremiumData();
		    		}
		    		// 2 = refunded
		    		else if(purchase.getPurchaseState() == 2)
		    		{
		    			Log.d(DEBUG_TAG, "Downgraded to the free version!");
		    			// remove the premium data
			            removePremiumData();
		    		}
		        }
	    	}
        }
    };
	
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            Log.d(DEBUG_TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(DEBUG_TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(DEBUG_TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase("wetter_pro_1");
            
            if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)){
            	// final check
            	Log.d(DEBUG_TAG, "Purchase state: " + premiumPurchase.getPurchaseState());
            	
            	// bought the premium upgrade!
        		if(premiumPurchase.getPurchaseState() == 0)
        		{
        			// save premium data
        	        savePremiumData();
        		}
        		else if(premiumPurchase.getPurchaseState() == 2)
        		{
        			// remove premium data
        	        removePremiumData();
        		}
             }
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		activity = this;
		
        if(getIntent().getCharSequenceExtra("EXTRA_URL") != null){                             
        	TabHelper.setURL("http://"+Helper.getDomain(this)+getIntent().getCharSequenceExtra("EXTRA_URL"));
        }
		dll = new DLL(this);

		if(dll.RetrieveData("isFirstTime","generaldata")==null)
		{
			if(dll.isOldDbAvailable())
			{
				WAlert.ShowAlert(this, this.getString(R.string.update_message), "Wetter 2.0, Update");
			}else{
				dll.SaveData("isFirstTime", "true", "generaldata");
				initial();
			}
		}else{
			initial();
		}
	}
	
	public void initial()
	{
		setContentView(R.layout.activity_tab_layout);  
		
		// initialize inAppBilling service
        setupBillingService();
        
		// iniitalize preload container
		container = (LinearLayout) findViewById(R.id.preload_placeholder);
		progressBarContainer = (LinearLayout) findViewById(R.id.progressBarContainer);
		progressBar = (ImageView) findViewById(R.id.progressBar);
		
        if(container != null && dll.RetrieveData("WETTER_PREMIUM_KEY", "premium")==null){
            
            String position;
            
            // ad position depends on the device type
            if(!Helper.isTablet(this))
        	{
            	position = "3020205";
        	}
        	else
        	{
        		position = "3020211";
        	}
            
            
            RelativeLayout db = new RelativeLayout(this);         
                    
            db.setBackgroundColor(getResources().getColor(R.color.app_background));
            
            // image placeholder for preload advert
            ImageView iv = new ImageView(this);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            iv.setLayoutParams(rlp);
            
            iv.setBackgroundResource(R.drawable.splashscreen);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setPadding(10, 10, 10, 10);
            db.addView(iv);
            
            preload = new Advantage(this, "YOUR_ADVANTAGE_APP_ID", "", position);
            preload.setCloseIndicator(R.drawable.ad_close);
            preload.setDefaultBackgroundViewGroup(db);
            preload.setAdWebViewBackgroundColor(Color.TRANSPARENT);
            
            container.addView(preload);            
			
            // show the advert only if premium flag is not set    
            preload.post(new Runnable() {                  
            	public void run() {	            		                
            		// trigger up the preload ad
                	preload.showInterstitial();	                	
                	
                	// hide the ad until it is needed
                	preload.setVisibility(Advantage.GONE);
                }
            });
            
            // event handler for the preload advert
            preload.setEventHandler(new EventHandler(){            	
    			public void adError(String message) {
    			}                			
    			public void adClosed() {                				                			  
                	isPreloadShowing = false;
                	
                	// iterate through stack and call all elements
    				for (Callable<Boolean> c : advertCommandStack){
    					try {
    						c.call();						
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				}	
    				
    				// clear the stack
    				advertCommandStack.clear();
    			}				
    			public void adLoaded(ENUM.LOADING_STATUS status) {                    				
    				
                	if(status == ENUM.LOADING_STATUS.LOAD_WITHOUT_ERROR)
                	{                		                		
						isPreloadShowing = true;		
						preload.setVisibility(Advantage.VISIBLE);
                	}
                	else
                	{
                		try{
                		    preload.closeCurrentAd();
                		}catch(Exception e)
                		{}        
                	}
    			}
    			public void adExpanded() {}
    			public void adResized() {}
    			public void adNotify(Object object) {}
    		});	        
         }
		        		
		history = new ArrayList<BasicNameValuePair>();	
		group = this;	
		Back_Flag = false;	
		
		tabhost = getTabHost();			 	 			
		
		// handle whenever a new tab is selected
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){			
			@Override
			public void onTabChanged(String tabId) {
				if(!Back_Flag){			
					TabLayoutActivity.addToHistory(TabHelper.getURL().isEmpty()? Helper.getTabDefaultUrl(tabhost.getCurrentTab(), TabLayoutActivity.this) : TabHelper.getURL());
				}
			}			
		});
		
		addTab(R.string.Home, R.drawable.icon_home, 0);
		addTab(R.string.Favoriten, R.drawable.icon_favoriten, 1);
		addTab(R.string.Suche, R.drawable.icon_suche, 2);
		addTab(R.string.Oster, R.drawable.icon_oesterreich, 3);
		addTab(R.string.International, R.drawable.icon_international, 4);
		addTab(R.string.Wetterfilme, R.drawable.icon_satelite, 5);
		addTab(R.string.Sport, R.drawable.icon_sportfreizeit, 6);
		addTab(R.string.Biowetter, R.drawable.icon_biowetter, 7);
		addTab(R.string.Impressum, R.drawable.icon_impressum, 8);
		
		tabhost.getTabWidget().setStripEnabled(false);
		tabhost.setCurrentTab(0);
	}
	
	/**
     * set up the in-app billing service and query the inventory
     */
    protected void setupBillingService()
    {   	
    	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";    	
    	
    	Log.d(DEBUG_TAG, "Creating IAB helper...");
    	
    	// create the iab helper object
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        
		// enable debug logging
        mHelper.enableDebugLogging(true);
        
        Log.d(DEBUG_TAG, "Starting setup...");
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
            {
            	Log.d(DEBUG_TAG, "Setup finished.");
            	
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(DEBUG_TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // setup successful! query the inventory now. 
                Log.d(DEBUG_TAG, "Setup successful. Querying inventory.");
                
                // query the inventory
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }
    
	/** 
     * launch the purchase flow for the premium upgrade
     */  
    protected static void upgradeToPremium()
    {        
    	if(activity == null)
    		return;
        
        Log.d(DEBUG_TAG, "Launching purchase flow for upgrade.");
    	
    	// developer payload derived from the package name, checked in verifyDeveloperPayload()
    	String payload = new StringBuilder(String.valueOf(activity.getPackageName().hashCode())).toString();
    	
        if(mHelper != null)
        {   
            // 10001 = request code for the purchase flow
            mHelper.launchPurchaseFlow(activity, "wetter_pro_1", 10001, mPurchaseFinishedListener, payload);
        }
        else
        {
        	Log.e(DEBUG_TAG, "Cannot instantiate iabHelper object!");
        }
    }
    
    /** 
     * verify developer payload
     * evaluates within the "onIabPurchaseFinished" and "onQueryInventoryFinished" 
     */    
    private static boolean verifyDeveloperPayload(Purchase p) 
    {
    	String payload = p.getDeveloperPayload();    	
        
    	if(activity != null && payload != null)
    		return payload.equals(new StringBuilder(String.valueOf(activity.getPackageName().hashCode())).toString());
        else
        	return false;              
    }
	
	private void addTab(int labelId, int drawableId, int tabId) 
    {
		Intent intent = new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("tab", tabId);     
        
        TabHost.TabSpec spec = tabhost.newTabSpec("tab" + tabId);

        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(labelId);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(drawableId);

        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabhost.addTab(spec);
    }
	
	private static void savePremiumData()
	{
		String current_value = dll.RetrieveData("WETTER_PREMIUM_KEY", "premium");
		
		if(current_value == null)		
		{
			// save the data
			dll.SaveData("WETTER_PREMIUM_KEY", "XG1Hi0v6", "premium");
			
			// close the currend ad which is shown
       		if(preload != null && isPreloadShowing)
       		{             					                   			                    		   
       			try{
       				preload.closeCurrentAd();
       		    }catch(Exception e)
       		    {}
       		}
			
			// reload the URL 
			HomeActivity.Reload("http://"+Helper.getDomain(activity)+"?foo=fake");	
		}		
	}
	
	private static void removePremiumData()
	{
		// refunded case => remove the premium data		
		String current_value = dll.RetrieveData("WETTER_PREMIUM_KEY", "premium");
		
		if(current_value != null)
		{
			// remove the premium data
			dll.RemoveData("WETTER_PREMIUM_KEY", "premium");
			    			
			// reload the URL
			HomeActivity.Reload("http://"+Helper.getDomain(activity)+"?foo=fake");
		}
			
	}
	
	@Override
    protected void onPause()
    { 
    	// update the current active Activity state
    	// onPause() event -> activity pause
    	if(preload != null)
    		preload.setActivityState(Advantage.ActivityState.PAUSE);
    	
    	// call superclass
    	super.onPause();
    }
	
	@Override
    protected void onResume()
    {   	
    	// update the current active Activity state
    	// onResume() event -> activity resume
    	if(preload != null)
    		preload.setActivityState(Advantage.ActivityState.RESUME);
   
    	// call superclass
    	super.onResume();
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(DEBUG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    	if (mHelper != null)
    	{
    		 if (!mHelper.handleActivityResult(requestCode,resultCode, data)) 
    	        	super.onActivityResult(requestCode, resultCode, data);
    	        else
    	        	Log.d(DEBUG_TAG, "onActivityResult handled by IABUtil.");
    	}
    }
	
	@Override
	protected void onDestroy() {
		try {
	        Log.d(DEBUG_TAG, "Destroying helper...");
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }
        }
        catch (Exception ex) {
            Log.i("Wetter.at", "onDestroy(): " + ex.getMessage());
        }
	    
	    super.onDestroy();
	}
	
	public boolean BackPressed(){
		boolean returnvalue=false;
		try{
			HomeActivity.webview.loadUrl("javascript:DSR.ShowLoadingDialog(false);"); 
			HomeActivity.webview.stopLoading();			
			Back_Flag=true;
			
			if(history.size() > 1 && history != null)
			{				
				// remove last item
				history.remove(history.size() - 1);
				int size = history.size();
				int index = Integer.valueOf(history.get(size - 1).getValue());
				String url=history.get(size - 1).getName();
				
				// go the the previous history index and switch to it
				if(index != tabhost.getCurrentTab())
				{
					TabHelper.setURL(url);
					tabhost.setCurrentTab(index);
				}
				// load the url within the current tab
				else if(!url.isEmpty())
				    HomeActivity.Reload(url);	
				else
					HomeActivity.Reload(Helper.getTabDefaultUrl(index, this));	
					
				returnvalue=true;
			}		
		}catch(Exception e){
			Log.i("Wetter.at", e.getMessage());
			returnvalue=false;
		}
		// the switch back is done: later tab switches are recorded again
		Back_Flag=false;
		return returnvalue;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	public static void setProgressBarVisibility(final int visibility)
	{
		if(progressBarContainer != null)
			progressBarContainer.setVisibility(visibility);
		
		if(progressBar != null && progressBar.getBackground() != null)
			progressBar.post(new Runnable() 
			{
			    public void run() 
			    {
			    	try{
			    		if(visibility == View.VISIBLE)
			    			((AnimationDrawable) progressBar.getBackground()).start();
			    	    else
			    	    	((AnimationDrawable) progressBar.getBackground()).stop();    
			    	}
			    	catch(Exception ex)
			    	{
			    		ex.printStackTrace();
			    	}			    	
			    }
			});
			
	}
	
	/**
	 * history adder
	 * @param Url
	 */
	public static void addToHistory(String Url)
	{
		int index = tabhost.getCurrentTab();
		int size = history.size();
		
		int lastHistoryIndex = size > 0? Integer.valueOf(history.get(size - 1).getValue()) : -1;
		String lastHistoryUrl = size > 0? history.get(size - 1).getName() : "";
		
		// only add new entry if not same URL
		if(index >= 0 && (index != lastHistoryIndex || !Url.replace("/", "").equalsIgnoreCase(lastHistoryUrl.replace("/", "")))){
			history.add(new BasicNameValuePair(Url,String.valueOf(index)));
		}
	}
}
