/*
 * Connects a Unity game to Google Play Billing, the Facebook SDK and Bugly crash reporting, and
 * adds a few device helpers. onCreate starts a background HandlerThread and initialises Facebook
 * and Bugly. The game then calls init, setup, loadProductList, makePurchase and consume; product
 * and purchase requests are posted to the background thread. Results come back through the inner
 * GoogleBillingDataAdapter, which is the billing manager's listener and sends JSON strings to the
 * Unity object through UnitySendMessage. The manager and adapter fields are shared state:
 * disposeRunnable nulls them, and requests made before billing is ready are stored on the adapter
 * and replayed once a purchase list arrives with OK.
 */
package com.obdaren.baseapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import com.obdaren.baseapp.billing.GoogleBillingManager;
import com.obdaren.facebookmessengerhelper.FacebookMessengerHelper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the Messenger page id, the Bugly app id and the Play public key used in
 * onCreate and setup.
 */
public abstract class CrazyPlanetInternationalBaseActivity extends MessagingUnityPlayerActivity{

	/**
	 * Stays empty until onCreate replaces it with getLogTag().
	 */
	String TAG = "";
    /**
     * Name of the Unity GameObject that receives every OnSetupComplete, OnTransactionComplete and
     * OnProductInfoBack message sent from this class.
     */
    String UNITY_OBJECT_NAME = "Native";
    private static final int REQUEST_CODE_ASK_PERMISSION = 101;
    /**
     * Static reference assigned in onCreate, so it points at the most recently created instance.
     */
    public static CrazyPlanetInternationalBaseActivity currentActivity;
    
    /**
     * These flags are reset by disposeRunnable; isSetupComplete and isSupported become true only
     * when onPurchasesUpdated receives an OK result.
     */
    private boolean isSetupComplete = false;
    private boolean isSupported = false;
    private boolean isPurchasing = false;
    private boolean isDebug;
    private static final int REQUEST_CODE = 541121520;
    
    /**
     * Created together in setup and nulled together by disposeRunnable; a null manager is how the
     * other methods detect that billing is not set up.
     */
    GoogleBillingManager mGoogleBillingManager = null;
    GoogleBillingDataAdapter mGoogleBillingDataAdapter = null;
    
    
    /**
     * Single Looper thread that runs the billing work posted through runOnBGThread; onDestroy
     * quits it.
     */
    protected HandlerThread handlerThread;
    protected Handler bgThreadHandler;
    
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        currentActivity = this;
        
    	TAG = getLogTag();
        
        FacebookMessengerHelper.setFacebookMessengerPageId(getMessengerPageId());
        
        Log.i(TAG,"FacebookMessenger.PageId="+FacebookMessengerHelper.getFacebookMessengerPageId());
        Log.i(TAG,"onCreate...");
        
    	// The anonymous subclass installs a process-wide default uncaught-exception handler before
    	// entering the looper, so errors on any thread are logged with the thread id and name.
    	handlerThread = new HandlerThread(getClass().getName() + ".handlerThread")
    	    {
    	       public void run()
    	       {
    	            // The previous handler is captured before it is replaced so that it is still
    	            // called after logging.
    	            Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    	            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler()
    	           {
    	        	   @Override
    	        	   public void uncaughtException(Thread t, Throwable e) {
    	        		   Log.e(TAG,"thread("+t.getId()+")["+t.getName()+"] uncaught error:"+e.getMessage(),e);
    	        		   if(oldHandler != null) {
    	        			   oldHandler.uncaughtException(t, e);
    	        		   }
    	        	   }
    	           });
    	           super.run();
    	         }
    	    };
    	handlerThread.start();
    	// getLooper must come after start; it blocks until the new thread has prepared its Looper.
    	bgThreadHandler = new Handler(handlerThread.getLooper());
    	// This first task only logs the background thread's id, which confirms that the queue is
    	// running.
    	bgThreadHandler.post(new Runnable() {
   		 
            @Override
            public void run() {
                Log.d(TAG,"bgThreadHandler "+Thread.currentThread().getId());
            }
        });

        // Initialise the Facebook Core SDK
        FacebookSdk.sdkInitialize(this);

        // Create a new callback manager, used for managing facebook events
        FacebookMessengerHelper.callbackManager = CallbackManager.Factory.create();

        // The callback manager is assigned before instance() runs and before onActivityResult can
        // forward results to it.
        FacebookMessengerHelper.instance();
        
        // The final false argument is Bugly's debug-mode flag.
        CrashReport.initCrashReport(getApplicationContext(),getBuglyAppId(), false);
    }

    public abstract String getMessengerPageId();
    public abstract String getBuglyAppId();
    
    public abstract String getGooglePlayPublicKey();
    
    public String getLogTag(){
    	return "[CrazyPlanet]";
    }
    
    /**
     * Also disposes the billing manager and adapter, so after calling init the game must call
     * setup again before billing works.
     */
    public void init(boolean isDebug) {
    	Log.i(TAG,"[Android init]");
    	this.isDebug = isDebug;
    	
    	//初始化/重置各种状态
    	disposeRunnable.run();
    }

    public boolean isSetupComplete() {
    	return isSetupComplete;
    }

    public boolean isSupported() {
    	return isSupported;
    }

    /**
     * Does nothing while an adapter exists. The adapter is built first because the manager takes
     * it as its listener.
     */
    public void setup() {
    	Log.i(TAG,"[Android setup]");
    	
    	//初始化connect等
    	if(mGoogleBillingDataAdapter == null){
    		mGoogleBillingDataAdapter = new GoogleBillingDataAdapter(this);
    		mGoogleBillingManager = new GoogleBillingManager(this, getGooglePlayPublicKey(), getLogTag(), mGoogleBillingDataAdapter, false);
    	}
    }
    
    /**
     * Retries after 5000 ms on a one-shot Timer thread, then moves to the UI thread;
     * loadProductList itself posts the work to the background thread again.
     */
    private void delayReloadProductList(final String skusList) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
            	Log.i(TAG,"reloading ProductList");
            	runOnUiThread(new Runnable() {
         		   @Override
         		   public void run() {
         			   loadProductList(skusList);
         		   }
         		 });
            }
        }, 5000);
	}

    /**
     * skusList is split on commas with no trimming, so "a,b" becomes ["a","b"] and "a, b" yields "
     * b". There are three paths. If there is no manager, it calls setup and defers the request. If
     * the client is not OK, it defers the request and queries purchases. If the client is OK, it
     * queries INAPP details and then SUBS details, and either failure schedules a reload after
     * five seconds.
     */
    public void loadProductList(final String skusList) {
    	Log.i(TAG,"[Android loadProductList]");
    	Log.i(TAG,skusList);
    	this.runOnBGThread(new Runnable() {
   		 
            @Override
            public void run() {
               	String[] skuArray = skusList.split(",");
            	Log.i(TAG,"sku length:"+skuArray.length);
            	if(mGoogleBillingManager != null){
            		if(mGoogleBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
		            	// Arrays.asList gives a fixed-size list backed by skuArray; the same list
		            	// is stored on the adapter and used for both queries.
		            	final List<String> skuList = Arrays.asList(skuArray);
		            	mGoogleBillingDataAdapter.SetSkuList(skuList);
		
		            	mGoogleBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
			                    @Override
			                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
			                    	Log.i(TAG,"inapp onSkuDetailsResponse,responseCode="+responseCode);
			                    	Log.i(TAG,"inapp mGoogleBillingDataAdapter.getSkuList()="+mGoogleBillingDataAdapter.getSkuList());
			                        if (responseCode == BillingClient.BillingResponse.OK) {
			                            mGoogleBillingDataAdapter.SetSkuDetailListInApp(skuDetailsList);
			                            
			                            // The SUBS query starts only after the INAPP query
			                            // succeeds, so both detail lists are filled before
			                            // CheckProductListCallback is reached.
			                            mGoogleBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, mGoogleBillingDataAdapter.getSkuList(), new SkuDetailsResponseListener() {
			                                @Override
			                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
			                                	Log.i(TAG,"subs onSkuDetailsResponse,responseCode="+responseCode);
			                                	Log.i(TAG,"subs mGoogleBillingDataAdapter.getSkuList()="+mGoogleBillingDataAdapter.getSkuList());
			                                    if (responseCode == BillingClient.BillingResponse.OK) {
			                                        mGoogleBillingDataAdapter.SetSkuDetailListSubs(skuDetailsList);
			                                        
			                                        // Sends product info only if purchaseList is also
			                                        // non-null, which needs an earlier
			                                        // onPurchasesUpdated call.
			                                        mGoogleBillingDataAdapter.CheckProductListCallback();
			                                    }else{
			                                    	delayReloadProductList(skusList);
			                                    }
			                                }
			                            });
			
			                        }
			                        else{
			                        	delayReloadProductList(skusList);
			                        }
			                    }
			             });
		            
		            	//重置purchaseList
		            	mGoogleBillingManager.queryPurchases();
            		}else{
            			Log.i(TAG,"mGoogleBillingManager.getBillingClientResponseCode() != BillingClient.BillingResponse.OK .....");
            			// When the client is not OK, the OK branch of onPurchasesUpdated calls
            			// loadProductList again with this same string.
            			mGoogleBillingDataAdapter.setNeedRequestDetailAfterPurchaseGot(true, skusList);
            			mGoogleBillingManager.queryPurchases();
            		}
            	}else{
            		// setup creates the adapter, so the deferred flag on the next line has an
            		// object to be stored on.
            		setup();
            		mGoogleBillingDataAdapter.setNeedRequestDetailAfterPurchaseGot(true, skusList);
                	Log.i(TAG,"loadProductList failed, setup .....");
            	}
            }
        });
    }

    /*
    	私服 uid
    	产品 sku
    	skuType BillingClient.SkuType.INAPP 或 BillingClient.SkuType.SUBS
    */
    public void makePurchase(final String orderid,final String sku,final String uid,final String channel,final String skuType) {
    	// Only sku, skuType and uid reach initiatePurchaseFlow; orderid and channel are logged and
    	// are kept only for the deferred replay. The purchase result arrives through
    	// onPurchasesUpdated.
    	Log.i(TAG,"[Android makePurchase]orderid:"+orderid+",sku:"+sku+",uid:"+uid+",channel:"+channel);
        this.runOnBGThread(new Runnable() {
   		 
            @Override
            public void run() {
            	if(mGoogleBillingManager != null){
	            	// Any exception from starting the flow is only logged, and isPurchasing is
	            	// still set afterwards.
	            	try {
	                    // 调用该函数后页面系统自动帮你进入购买流程
				
	            		mGoogleBillingManager.initiatePurchaseFlow(sku, skuType, uid);
	                   
	                } catch (Exception e) {
	                	Log.e(TAG, e.getMessage());
	                }
	                isPurchasing = true;
            	}else{
            		Log.i(TAG,"makePurchase failed, setup .....");
            		setup();
            		// The stored arguments are replayed through makePurchase when the adapter next
            		// receives an OK purchase list.
            		mGoogleBillingDataAdapter.setNeedMakePurchaseAfterPurchaseGot(true, orderid, sku, uid, channel, skuType);
            	}
            }
        });
    }

    /*
    消耗型，确保道具发放之后调用
    */
    public void consume(String sku){
    	// Unlike loadProductList and makePurchase, this runs on the caller's thread. Each call
    	// lowers the retry budget for sku, which defaults to 4. A first call stores 3, and
    	// failures retry while the stored value is above 0. Stored values go 3, 2, 1, 0, giving at
    	// most four calls before the entry is removed and the default applies again.
    	Log.i(TAG,"[Android consume]");
    	
        if(mGoogleBillingManager != null){
	        try {
	        	mGoogleBillingManager.consumeAsync(sku);
	        } catch (Exception e) {
	            Log.e(TAG, e.getMessage());
	        }
	        isPurchasing = true;
	        // The string is recorded so that onPurchasesUpdated drops any purchase whose purchase
	        // token equals it.
	        mGoogleBillingDataAdapter.AddConsumeToken(sku);
        }else{
    		Log.i(TAG,"makePurchase failed, setup .....");
    		setup();
    		mGoogleBillingDataAdapter.setNeedConsumeAfterPurchaseGot(true, sku);
    	}
        int consumeRetryLimit = mGoogleBillingDataAdapter.getConsumeRetryLimit(sku);
        mGoogleBillingDataAdapter.setConsumeRetryLimit(sku, consumeRetryLimit - 1);
    }
    
    /**
     * Billing is disposed before the thread quits. quitSafely lets messages that are already due
     * finish and drops delayed ones.
     */
    public void onDestroy() {
    	super.onDestroy();
    	
    	//清除所有状态
    	disposeRunnable.run();
    	handlerThread.quitSafely();
    }

    /**
     * Shared by init and onDestroy; destroys the manager before the adapter, then drops both
     * references.
     */
    private Runnable disposeRunnable = new Runnable() {
		@Override
		public void run() {
			isSetupComplete = false;
			isPurchasing = false;
	    	isSupported = false;
	    	
    		if(mGoogleBillingManager != null){
	    		mGoogleBillingManager.destroy();
	    		mGoogleBillingManager = null;
    		}
    		if(mGoogleBillingDataAdapter != null) {
	    		mGoogleBillingDataAdapter.destroy();
	    		mGoogleBillingDataAdapter = null;
    		}
		}
    };
	
    /**
     * Refreshes purchases only when the client reports OK, which picks up purchases completed
     * while the activity was in the background.
     */
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
        
        if(mGoogleBillingManager != null && mGoogleBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK){
	        Log.d(TAG, "onResume queryPurchases...");
	        mGoogleBillingManager.queryPurchases();
        }
    }
    
    /**
     * Forwards results to the Facebook callback manager created in onCreate, so Facebook login and
     * share flows receive their activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
        FacebookMessengerHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public Handler getBackgroundThreadHandler(){
		return bgThreadHandler;
	}
	
    /**
     * All posted tasks run one after another on the single background thread, so overlapping
     * loadProductList and makePurchase calls run in order.
     */
    private void runOnBGThread(Runnable r ){
    	getBackgroundThreadHandler().post(r);
    }

	/**
	 * Opens a chooser for any app that accepts plain-text ACTION_SEND, with the given subject and
	 * body.
	 */
	public void shareText(String subject,String text){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(shareIntent, "Share via"));
	}
	
    /**
     * Opens the general system Settings screen; no runtime permission dialog is shown here.
     */
    protected void requestPermission() {
		int version = Build.VERSION.SDK_INT;
		// Every device has SDK_INT at least BASE, so only the first branch can run.
		if (version >= Build.VERSION_CODES.BASE) {
			startActivity(new Intent(Settings.ACTION_SETTINGS));
		} else if (version >= Build.VERSION_CODES.LOLLIPOP) {
			startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
	}

	public boolean isNotificationEnabled() {
		return NotificationsUtils.isNotificationEnabled(this);
	}

    /**
     * Only REQUEST_CODE_ASK_PERMISSION is handled: each permission name is logged as granted or
     * denied using the grant result at the same index. Other codes are only logged and passed to
     * super.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG,"onRequestPermissionsResult: " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSION:
                if (permissions.length > 0 && grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            String preference = permissions[i];
                            Log.i(TAG,"onRequestPermissionsResult: " + preference+ " Granted!");
                        } else {
                            String preference = permissions[i];
                            Log.i(TAG,"onRequestPermissionsResult: " + preference+ " Denied!");
                        }
                    }
                } else {
                    Log.e(TAG,"onRequestPermissionsResult: permissions or grantResults is empty");
                }
                break;
        }
    }
    
    public void copyTextToClipboard(String text){
    	ClipboardTools.copyTextToClipboard(this,text);
    }

    public String getTextFromClipboard(){
    	return ClipboardTools.getTextFromClipboard();
    }
    
    /**
     * Always returns an empty string.
     */
    public String getDiveceInfo(){
    	return "";
    }
    
	/**
	 * Looks up the package with flags 0; NameNotFoundException means the package is not installed
	 * and yields false.
	 */
	public boolean isAppInstalled(String packagename) {
		PackageInfo packageInfo;
		try {
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Asks the Facebook SDK to renew data access for the current login from this activity.
	 */
	public void reauthorizeFacebookDataAccess() {
	    LoginManager.getInstance().reauthorizeDataAccess(this);	
	}
	
	/**
	 * Always returns an empty string.
	 */
	public String GetMacAddr(){
		return "";
	}

    /**
     * Listener for the billing manager's callbacks. It holds the requested ids, the INAPP and SUBS
     * details, the current purchases, the consumed strings, the consume retry counts and the
     * requests deferred until billing is ready.
     */
    private class GoogleBillingDataAdapter implements GoogleBillingManager.BillingUpdatesListener {
        private CrazyPlanetInternationalBaseActivity mainActivity;
        private List<String> skuList;
        private List<Purchase> purchaseList;
        private List<SkuDetails> skuDetailsListInApp = null;
        private List<SkuDetails> skuDetailsListSubs = null;
        /**
         * Order ids of the last stored purchase list, kept so that comparePurchaseList can tell
         * whether a new list differs.
         */
        private List<String> purchaseOrderIdList = new ArrayList<String>();
        
        /**
         * Keyed by the string passed to consume; the value is the number of retries still allowed.
         */
        private Hashtable<String,Integer> consumeRetryLimit = new Hashtable<String,Integer>();
        
		/**
		 * Filled by AddConsumeToken and used by onPurchasesUpdated to filter out purchases that
		 * were already consumed.
		 */
		private List<String> consumedTokenList = new ArrayList<String>();
        
        final int CONSUME_RETRY_LIMIT = 4;
        
        public void setConsumeRetryLimit(String sku,int limit){
        	consumeRetryLimit.put(sku, limit);
        }
        
        /**
         * Returns CONSUME_RETRY_LIMIT (4) for a key that has no entry yet.
         */
        public int getConsumeRetryLimit(String sku){
        	if(consumeRetryLimit.containsKey(sku)) {
            	return consumeRetryLimit.get(sku);
        	}
            return CONSUME_RETRY_LIMIT;
        }
        
        public GoogleBillingDataAdapter(CrazyPlanetInternationalBaseActivity mainActivity){
    		this.mainActivity = mainActivity;
        }
        
        
        /**
         * Each deferred flag below is set while billing is not ready and is cleared the first time
         * onPurchasesUpdated sees an OK result, after its request is replayed.
         */
        boolean needRequestDetailAfterPurchaseGot = false;
        String skusListParam;
        public void setNeedRequestDetailAfterPurchaseGot(boolean needRequest,String skusListParam){
        	needRequestDetailAfterPurchaseGot = needRequest;
        	this.skusListParam = skusListParam;
        }

        boolean needMakePurchaseAfterPurchaseGot = false;
        String makePurchase_orderId;
		String makePurchase_sku;
		String makePurchase_uid;
		String makePurchase_skuType;
		String makePurchase_channel;
		public void setNeedMakePurchaseAfterPurchaseGot(boolean needMakePurchase,String orderid,String sku,String uid,String channel,String skuType){
        	needMakePurchaseAfterPurchaseGot = needMakePurchase;
        	
        	this.makePurchase_orderId = orderid;
        	this.makePurchase_uid = uid;
        	this.makePurchase_sku = sku;
        	this.makePurchase_channel = channel;
        	this.makePurchase_skuType = skuType;
        }

        boolean needConsumeAfterPurchaseGot = false;
        String consume_sku;
		public void setNeedConsumeAfterPurchaseGot(boolean needConsume,String sku){
        	needConsumeAfterPurchaseGot = needConsume;
        	this.consume_sku = sku;
        }
		
        public List<String> getSkuList() {
            return skuList;
        }
        
    	/**
    	 * Only an OK result is forwarded to Unity; other result codes produce only the log line.
    	 */
    	public void onBillingClientSetupFinished(int resultCode){
    		Log.d(TAG,"onBillingClientSetupFinished.");
    		if(resultCode == BillingClient.BillingResponse.OK){
    			UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnSetupComplete", String.valueOf(resultCode));
    		}
    	}
    	
    	public void AddConsumeToken(String token){
    		consumedTokenList.add(token);
    	}

    	/**
    	 * On success the retry entry is removed. On failure, consume runs again through the
    	 * activity while the stored count is above 0, and otherwise the entry is removed. If the
    	 * token has no entry, nothing is retried.
    	 */
    	public void onConsumeFinished(String token,int resultCode){
    		Log.d(TAG,"Consumption finished. result: " + resultCode);
    		if(resultCode == BillingClient.BillingResponse.OK){
    			Log.d(TAG,"Consumption successful. Provisioning.");
    			if(consumeRetryLimit.containsKey(token)) {
    				consumeRetryLimit.remove(token);
                }            
    			
            }else{
            	Log.d(TAG,"onConsumeFinished Error:"+resultCode);
            	if(consumeRetryLimit.containsKey(token)) {
            		if(consumeRetryLimit.get(token) > 0){
            			Log.d(TAG,"Retry consume, timeLimit="+consumeRetryLimit.get(token));
                		consume(token);
            		}else{
            			consumeRetryLimit.remove(token);
            		}
                }
            }
            Log.d(TAG,"End consumption flow.");
    	}
    	
    	/**
    	 * Returns true only when both lists are non-null, have the same size and every stored
    	 * order id appears in the new list. For example, stored [A,B] against new [B,A] is true,
    	 * stored [A,A] against new [A,B] is also true because only stored ids are searched, and
    	 * two empty lists are true.
    	 */
    	private boolean comparePurchaseList(List<String> purchaseOrderIdList, List<Purchase> purchaseList) {
			if(purchaseOrderIdList != null && purchaseList != null){
				Log.d(TAG,"comparePurchaseList, size="+purchaseOrderIdList.size()+","+purchaseList.size());
				if(purchaseOrderIdList.size() == purchaseList.size()){
					for(int i=0;i<purchaseOrderIdList.size();i++){
						String orderId = purchaseOrderIdList.get(i);
						boolean findOrder = false;
						for(int j=0;j<purchaseList.size();j++){
							if(orderId.equals(purchaseList.get(j).getOrderId())){
								findOrder = true;
							}
						}
						if(!findOrder){
							return false;
						}
					}
					return true;
				}
			}
			return false;
		}

		@Override
        public void onPurchasesUpdated(List<Purchase> purchases,int resultCode) {
        	if(purchases != null){
        		for(int i=0;i<purchases.size();i++){
        			Log.d(TAG,"onPurchasesUpdated purchaseList purchaseList."+i+"="+purchases.get(i).getOrderId());
        		}
	    		Log.d(TAG,"onPurchasesUpdated purchaseList.length="+purchases.size());
        	}
    		if(purchases != null){
    			// The index moves only when nothing is removed, because remove shifts later
    			// elements down. The caller's list is changed in place.
    			for(int i=0;i<purchases.size();){
    				if(consumedTokenList.indexOf(purchases.get(i).getPurchaseToken()) >= 0){
    					Log.d(TAG,"onPurchasesUpdated remove consumed:"+i);
    					purchases.remove(i);
    				}else{
    					i++;
    				}
    			}
    		}
        	// Computed before the stored lists are replaced, so the comparison is against the
        	// previous call's purchases.
        	boolean samePurchaseList = comparePurchaseList(purchaseOrderIdList, purchases);
        	if(samePurchaseList){
        		Log.d(TAG,"onPurchasesUpdated comparePurchaseList is same, skip.");
	        }
        	//存储数据
            purchaseList = new ArrayList<Purchase>();
            purchaseOrderIdList.clear();
            if(purchases != null) {
            	purchaseList.addAll(purchases);
            	
	            for(Purchase p: purchaseList){
	            	purchaseOrderIdList.add(p.getOrderId());
	            }
            }
            
            // An OK result marks billing ready, tells Unity, replays any deferred product,
            // purchase and consume requests, and then reports every stored purchase.
            if(resultCode == BillingClient.BillingResponse.OK){
            	Log.i(TAG,"purchaseList got, "+"Setup successful.");
                isSetupComplete = true;
                isSupported = true;
                //信息齐全，登录之后调用给游戏
                if(isSetupComplete) {
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnSetupComplete", String.valueOf(BillingClient.BillingResponse.OK));
                }

                //在这里做后续的订单事务
                if(needRequestDetailAfterPurchaseGot){
                	this.needRequestDetailAfterPurchaseGot = false;
                	mainActivity.loadProductList(skusListParam);
                	skusListParam = null;
                }
                if(needMakePurchaseAfterPurchaseGot){
		        	this.needMakePurchaseAfterPurchaseGot = false;
		        	// makePurchase posts to the background thread, so the purchase starts after
		        	// this callback returns.
		        	mainActivity.makePurchase(makePurchase_orderId, makePurchase_sku, makePurchase_uid, makePurchase_channel, makePurchase_skuType);
		        	makePurchase_orderId = null;
		        	makePurchase_sku = null;
		        	makePurchase_uid = null;
		        	makePurchase_channel = null;
				}
                if(needConsumeAfterPurchaseGot){
                	this.needConsumeAfterPurchaseGot = false;
                	// Unlike the other replays, this one runs consume immediately on the
                	// callback's thread.
                	consume(consume_sku);
                }
            	// When the order ids match the previous list, no OnTransactionComplete messages
            	// are sent, so a refresh such as onResume with the same purchases does not report
            	// them again.
            	if(samePurchaseList || purchaseList == null){
            		return;
            	}
                EnsureCallPurchaseListInGame();
            }
            else{
            	// The game receives {"ret":"2"} for USER_CANCELED and {"ret":"-1"} for any other
            	// non-OK code.
            	int resultCodeToGame;
            	if(resultCode == BillingClient.BillingResponse.USER_CANCELED){
            		resultCodeToGame = 2;
            	}
            	else{
		        	resultCodeToGame = -1;
            	}
        		Log.i(TAG,"onPurchasesUpdated resultCode="+resultCode+",resultCodeToGame="+resultCodeToGame);
        		JSONObject jsonObject = new JSONObject();
        		try {
        			jsonObject.put("ret", String.valueOf(resultCodeToGame));
	        		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnTransactionComplete",jsonObject.toString());
        		} catch (Exception e) {
        			Log.e(TAG,e.getMessage());
        		}
            }
        }
        
        /**
         * Sends one OnTransactionComplete message per stored purchase with its time, order id,
         * original JSON, package, signature, sku and token. If a JSONException occurs, the partly
         * filled object is still sent.
         */
        public void EnsureCallPurchaseListInGame(){
			Log.d(TAG,"EnsureCallPurchaseListInGame");
			if(purchaseList != null){
		        for(Purchase p: purchaseList){
		        	Log.d(TAG,"found purchased item -> "+p.getOrderId());
		        	JSONObject jsonObject = new JSONObject();
		        	try{
                        jsonObject.put("purchaseTime", p.getPurchaseTime());
                        jsonObject.put("orderId", p.getOrderId());
                        jsonObject.put("originalJson", p.getOriginalJson());
                        jsonObject.put("packageName", p.getPackageName());
                        jsonObject.put("signature", p.getSignature());
                        jsonObject.put("sku", p.getSku());
                        jsonObject.put("token", p.getPurchaseToken());
                    } catch(JSONException ex) {
                        Log.e(TAG,ex.getMessage(),ex);
                    }
		        	Log.d(TAG,"OnTransactionComplete:"+p.getOrderId());
            		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnTransactionComplete", jsonObject.toString());
        		}
			}
        }

        public void SetSkuList(List<String> skuList) {
        	this.skuList = skuList;
        }

        public void SetSkuDetailListInApp(List<SkuDetails> skuDetailsList) {
        	this.skuDetailsListInApp = skuDetailsList;
        }

        public void SetSkuDetailListSubs(List<SkuDetails> skuDetailsList) {
        	this.skuDetailsListSubs = skuDetailsList;
        }
        
        /**
         * Sends only when the INAPP details, SUBS details and purchase list are all present. The
         * array lists INAPP entries before SUBS entries, each with description, price, sku, title
         * and type, and an entry that throws JSONException is left out.
         */
        public void CheckProductListCallback() {
        	Log.d(TAG,"CheckProductListCallback");
	        if(this.skuDetailsListInApp != null && this.skuDetailsListSubs != null && this.purchaseList != null){
	        	Log.d(TAG,"this.skuDetailsListInApp != null && this.skuDetailsListSubs != null && this.purchaseList != null");
	        	List<SkuDetails> combindedList = new ArrayList<SkuDetails>();
	        	combindedList.addAll(this.skuDetailsListInApp);
	        	combindedList.addAll(this.skuDetailsListSubs);
	        	Log.d(TAG,"CheckProductListCallback combindedList.size="+combindedList.size());
	        	JSONArray detailsArray = new JSONArray();
	        	for(int i=0;i<combindedList.size();i++){
        			SkuDetails details = combindedList.get(i);
        			Log.d(TAG,"skuDetailsListInApp Detail:" + details.toString());
        			JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("description", details.getDescription());
                        jsonObject.put("price", details.getPrice());
                        jsonObject.put("sku", details.getSku());
                        jsonObject.put("title", details.getTitle());
                        jsonObject.put("type", details.getType());
                        detailsArray.put(jsonObject);
                    }
                    catch(JSONException ex) {
	                        Log.e(TAG,ex.getMessage(),ex);
                    }
	        	}
	        	UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnProductInfoBack", detailsArray.toString());
	        	String jsonString = detailsArray.toString();
	        	Log.d(TAG,"query products return -> " + jsonString);
	        }
        }
        
        /**
         * Clears the activity reference and the sku data; the purchase lists, retry counts and
         * deferred flags are left as they are.
         */
        public void destroy(){
        	this.mainActivity = null;
        	skuList = null;
        	skuDetailsListInApp = null;
        	skusListParam = null;
        }
    }
}
