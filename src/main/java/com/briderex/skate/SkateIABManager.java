/*
 * Runs in-app purchasing as a singleton SkatePurchaseManager over two paths. BillingService sends
 * purchase and restore requests, and their results reach OrderUpPurchaseObserver through
 * ResponseHandler, while IabHelper queries product details into mSkus. initializeBilling must run
 * first, since it sets the activity, handler, service and helper that the other methods use. If
 * helper setup fails, a remote comma-separated text fills mSkus instead, in mSkuList order. Buy
 * and restore clicks start a nonce request thread whose verified runnable reaches the billing
 * service, and the observer turns a purchased sku's description into stars granted through
 * SkateActivity.processingQueue.
 */
package com.briderex.skate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.fusepowered.fuseapi.FuseAPI;
import com.fusepowered.util.VerifiedPurchase;
import com.briderex.skate.util.IabHelper;
import com.briderex.skate.util.IabResult;
import com.briderex.skate.util.Inventory;
import com.briderex.skate.util.SkuDetails;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class SkateIABManager implements SkatePurchaseManager 
{
    /**
     * Handed to the IabHelper constructor in initializeBilling, its only use here.
     */
    private String base64EncodedPublicKey;
  
    // does the device support the Android Market?
    private boolean mBillingSupported = false;
    
    /**
     * Created in initializeBilling, so makePurchase and restorePurchases need that call to have
     * run first.
     */
    private BillingService mBillingService;
        
    /**
     * The one observer instance that initializeBilling and onStart register with ResponseHandler
     * and that onStop unregisters.
     */
    private OrderUpPurchaseObserver mPurchaseObserver;

    /**
     * Created in initializeBilling on the calling thread and passed to the observer.
     */
    private Handler mHandler;
    
    private SkateActivity mActivity = null;
    private String TAG = "SkateIABManager";
    
	private IabHelper mHelper;
	/**
	 * Raw text of the remote currency file, written by doInBackground on the worker thread and
	 * read by onPostExecute; it is "" when fetchLink fails.
	 */
	private String mIABData = "";
	
    /**
     * Called by IabHelper when queryInventoryAsync completes. On success it appends one SkuDetails
     * per id, in mSkuList order, so index i in mSkus lines up with index i in mSkuList, which the
     * index getters and onClickBuy rely on.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // On failure mSkus is left as it was, so getSkuCount keeps returning its earlier size,
            // 0 if nothing filled it.
            if (result.isFailure()) {
                return;
            }
            Log.d(TAG, "Query inventory was successful.");

            // get the item details from the google market place
            int itemListCount = mSkuList.size();
            for(int i = 0; i < itemListCount; i++)
            {
            	String productId = mSkuList.get(i);
            	SkuDetails sd = inventory.getSkuDetails(productId);
            	mSkus.add(sd);
            }
        }
    };
	
 	public ArrayList<String> mSkuList = new ArrayList<String>();   
 	/**
 	 * Filled either by mGotInventoryListener or by GetIABDataTask; callers read it by index.
 	 */
 	public ArrayList<SkuDetails> mSkus;

    private static SkateIABManager instance;
    
    // make SkateIABManager a singleton
    public static SkateIABManager getInstance()
    {
        // The class lock makes the null check and creation one step, so concurrent first calls get
        // the same instance.
        synchronized (SkateIABManager.class) 
        {
            if(instance == null)
            {
                instance = new SkateIABManager();
            }
            return instance;
        }
    }

    /**
     * The order of these ids fixes the index that onClickBuy takes and the token position that
     * GetIABDataTask uses.
     */
    private SkateIABManager()
    {
        // initialize the list of inventory items that we want to query to the google marketplace
        mSkuList.add("com.briderex.skate.inapp.001");
        mSkuList.add("com.briderex.skate.inapp.002");
        mSkuList.add("com.briderex.skate.inapp.003");
        mSkuList.add("com.briderex.skate.inapp.004");
        mSkuList.add("com.briderex.skate.inapp.005");
        mSkuList.add("com.briderex.skate.inapp.006");

        // mSkus starts empty and stays so until a query or the remote fallback fills it.
        mSkus = new ArrayList<SkuDetails>();
    }


    /**
     * Call once with a SkateActivity before any buy, restore or getter call; another Activity type
     * fails the cast below with ClassCastException.
     */
    public void initializeBilling(Activity activity)
    {
        mActivity = (SkateActivity)activity;
        
        mHandler = new Handler(); 
        mPurchaseObserver = new OrderUpPurchaseObserver(activity, mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(activity);
        
        // Registered before checkBillingSupported so that onBillingSupported has a listener when
        // the support result comes back.
        ResponseHandler.register(mPurchaseObserver);
        
        // the result arrives through the purchase observer
        mBillingService.checkBillingSupported();

        
        // setup the handler for google play
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        Log.d(TAG, "Starting setup.");
        // Setup finishes asynchronously; the callback below chooses between the inventory query
        // and the remote fallback.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
            {
                Log.d(TAG, "Setup finished.");
                // On failed setup, mSkus is filled from the remote file through GetIABDataTask
                // rather than from the store.
                if (!result.isSuccess()) 
                {
                	// prepare a fetch of the currencies from the remote file
            		IABTaskData taskData = new IABTaskData();
            		taskData.mLinkURL = "https://downloads.example/sp_currency.txt";
            		GetIABDataTask task = new GetIABDataTask();
            		// AsyncTask runs fetchLink on a worker thread and onPostExecute on the main
            		// thread.
            		task.execute(taskData);
                	
                    return;
                }
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Asks for details of the six ids in mSkuList; the result goes to
                // mGotInventoryListener.
                mHelper.queryInventoryAsync(true, mSkuList, mGotInventoryListener);
            }
        });
    }

	/**
	 * Its outcome returns through onRestoreTransactionsResponse, which clears the processing flag.
	 */
	private void restorePurchases()
	{
       mBillingService.restoreTransactions();
   }

    /**
     * Sets the processing flag at once, then runs a GET_NONCE ChefNonceManager on a new thread,
     * handing it a verified runnable that restores transactions and an unverified one that clears
     * the flag.
     */
    public void onClickRestore() 
    {    	 
        mActivity.setProcessingRequestPurchase(true);
        {
            Runnable verifiedRunnable = new Runnable() 
            {
                public void run()
                { 
                	restorePurchases();
                }
            };
            
            Runnable unverifiedRunnable = new Runnable() 
            {
                public void run() 
                {                  
                	mActivity.setProcessingRequestPurchase(false);
                }
            };
            
            ChefNonceManager r = new ChefNonceManager(ChefNonceManager.Action.GET_NONCE,
            		mActivity.getView(), verifiedRunnable, unverifiedRunnable);
            // A separate thread keeps the nonce request off the caller's thread.
            new Thread(r).start();    
        }              
    }  

    /**
     * onStart and onStop register and unregister the same observer, so results arrive only between
     * the two calls.
     */
    public void onStart() {ResponseHandler.register(mPurchaseObserver);}
	public void onStop() {ResponseHandler.unregister(mPurchaseObserver);}
	
	public void prepareIAPDialog(Context context, Dialog dialog)
	{
		SkatePurchaseCommon.getInstance().prepareIAPDialog(context, dialog);
	}

    public Dialog createIAPDialog(Context context)
    {
    	return SkatePurchaseCommon.getInstance().createIAPDialog(context);
    }

    private class OrderUpPurchaseObserver extends PurchaseObserver 
    {      
        public OrderUpPurchaseObserver(Activity activity, Handler handler) 
        {
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) 
        { 	
            // A null type or "inapp" takes the reported value, "subs" leaves mBillingSupported
            // unchanged, and any other type sets it to false.
            if (type == null || type.equals("inapp")) 
            {
                mBillingSupported = supported;
            }
            else if (!type.equals("subs")) 
            {
                mBillingSupported = false;
            }
        }

        /**
         * Reads the symbol in the first sku's price, e.g. "¥120" gives "JPY". With none of the
         * three symbols it returns the first character itself, so "€0.99" gives "€".
         */
        public String getCurrencyName()
        {
        	String currency_name = "USD";
        	
        	String price_str = getVirtualCurrencyCost(0);
        	
        	if(price_str.contains("₩"))
        		currency_name = "KRW";
        	else if(price_str.contains("¥"))
        		currency_name = "JPY";
        	else if(price_str.contains("$"))
        		currency_name = "USD";
        	else
        	{
        		// try for a euro currency
        		Character ch = price_str.charAt(0);
        		currency_name = String.valueOf(ch);
        	}

        	return currency_name;
        }
        
        /**
         * Looks up itemId in mSkus, ignoring case. With no match num_stars stays 0 and price "0",
         * so a PURCHASED state grants and reports nothing, but the processing flag is still
         * cleared below.
         */
        @Override
        public void onPurchaseStateChange(final Consts.PurchaseState purchaseState, String itemId,
               int quantity, long purchaseTime, String developerPayload) 
        {      	
        	int num_stars = 0;
        	        	       	
        	// get the amount of stars and price from item_id
        	int sku_count = mSkus.size();
        	String price = "0";
        	for(int i = 0; i < sku_count; i++)
        	{
            	if(itemId.compareToIgnoreCase(mSkus.get(i).getSku()) == 0)
            	{
            		// turn the description into the number of stars
            		
            		// "10 Stars" --> 10
            		String star_str = mSkus.get(i).getDescription();    		            		
            		String []sub_star_str = star_str.split(" ");
            		// Takes the first space-separated word as the count, e.g. "10 Stars" gives 10;
            		// a description not starting with an integer throws NumberFormatException
            		// here.
            		num_stars = Integer.parseInt(sub_star_str[0]);
            		
            		// turn the price string into a double that we can use
            		String price_str = mSkus.get(i).getPrice();
            		
            		// start with the string "$X.XX" --> "X.XX"
            		price = price_str.replaceAll("[^0-9.]", "");
            		
            		break;
            	}
        	}
        	// A final copy so that the queued ProcessingInterface can capture the count.
        	final int starAmount = num_stars;
            
        	
            if (purchaseState == Consts.PurchaseState.PURCHASED) 
            {
                if(num_stars > 0)
                {          
                	// log an Analytics event that we've got a purchase
                
                	System.out.println("AL-> onPurchaseStateChange() PURCHASED: " + itemId);
                	
                    String[] eventParamName = {"productID"};
                    String[] eventParamValue = {itemId};            
                    SkateActivity.sActivity.postAnalytics("IAP", eventParamName, eventParamValue);           
                	

                    // Fuse SDK - update their backend with the quantity & cost of the items purchased.
                    VerifiedPurchase verifiedPurchase = new VerifiedPurchase("PURCHASED", "", itemId, "", purchaseTime, developerPayload);
                    try {
                        // A price with no digits leaves "", so parseDouble throws; the catch lets
                        // purchaseComplete and the star grant still run.
                        FuseAPI.registerInAppPurchase(verifiedPurchase, Double.parseDouble(price), getCurrencyName());
                    } catch (final NumberFormatException numberFormatException) {

                        // Fuse API's registerInAppPurchase only accepts "double" as price
                    }

                    SkateActivity.sActivity.purchaseComplete(price, getCurrencyName());
                    
                    // add the stars              
	                SkateActivity.processingQueue.add(new ProcessingInterface()
	                {        	        
		                public void process()
		                {					
		                    // Runs later from SkateActivity.processingQueue, not on this
		                    // callback's thread; a true result from the native code selects the
		                    // refresh button.
		                    boolean refresh = SkateJNILib.addStars(starAmount);
		                    
		                    if(refresh)
		                    {
		                    	SkateJNILib.selectMenuElement("refresh_currencies_button");
		                    }
		                }   
	                });
                }
            }
            
            // update the menu
            // Every purchase state clears the processing flag here. Only CANCELED also shows
            // DIALOG_ORDER_FAILED.
            SkateActivity.processingQueue.add(new ProcessingInterface()
            {        
                public void process()
                {	
                	mActivity.setProcessingRequestPurchase(false);
                	
					if(purchaseState == Consts.PurchaseState.CANCELED)
					{
                		// purchase cancelled dialog
                		mActivity.displayDialog(SkateActivity.DIALOG_ORDER_FAILED);						
					}      						
                }
            });
        }
        
        /**
         * Only RESULT_OK leaves the processing flag set, for onPurchaseStateChange to clear; every
         * other code, user cancel included, queues clearing it now.
         */
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) 
        {
        	
            boolean bContinue = false;
                 
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
                bContinue = true;
            }
            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
            {
            	bContinue = false;
            }
            else 
            {
            	bContinue = false;
            }
            
            if(!bContinue)
            {
                SkateActivity.processingQueue.add(new ProcessingInterface()
                {        
                    public void process()
                    {	
                    	mActivity.setProcessingRequestPurchase(false);
                    }
                });
            }
        }
     

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) 
        {
        	if (responseCode == Consts.ResponseCode.RESULT_OK) 
        	{
            } 
        	// Cleared directly rather than through processingQueue, whatever the response code.
        	mActivity.setProcessingRequestPurchase(false);
        }
    }

    /**
     * index must lie in 0..5, the positions of mSkuList, or get throws IndexOutOfBoundsException;
     * a false return from requestPurchase is only logged.
     */
    private void makePurchase(int index)
    {
    	System.out.println("makePurchase : " + mSkuList.get(index));
    	
        if (!mBillingService.requestPurchase(mSkuList.get(index), "inapp", null)) 
        {
            System.out.println("Purchase Request for " + mSkuList.get(index) + " Failed");
        }
    }
    
    /**
     * Follows onClickRestore's pattern: the flag is set at once, and the verified runnable calls
     * makePurchase with this index.
     */
    public void onClickBuy(final int id) 
    {           
    	mActivity.setProcessingRequestPurchase(true);
    	
        {
            Runnable verifiedRunnable = new Runnable() 
            {
                public void run()
                { 
                	makePurchase(id);
                }
            };
            
            Runnable unverifiedRunnable = new Runnable() 
            {
                public void run() 
                {              
                	mActivity.setProcessingRequestPurchase(false);
                }
            };

            ChefNonceManager r = new ChefNonceManager(ChefNonceManager.Action.GET_NONCE,
            		mActivity.getView(), verifiedRunnable, unverifiedRunnable);
            new Thread(r).start();    
        }              
    } 



    /**
     * Empty body, present to meet SkatePurchaseManager.
     */
    public void onClickConfirm()
    {
    }
      

	/**
	 * Returns 0 until the inventory query or the remote fallback has filled mSkus.
	 */
	public int getSkuCount()
	{
		return mSkus.size();
	}

	/**
	 * Returns the first word of the description, e.g. "10 Stars" gives "10"; a null entry or
	 * description gives "0", while an index past the end throws IndexOutOfBoundsException
	 * uncaught.
	 */
	public String getVirtualCurrencyQuantity(int sku_index)
	{
		String quantity = "0";
		try
		{
			quantity = mSkus.get(sku_index).getDescription();			
			quantity = quantity.split(" ")[0];
		}
		catch(NullPointerException e)
		{
			Log.e(TAG, "**** getVirtualCurrencyQuantity Error: " + e);       
			quantity = "0";
		}

		return quantity;
	}
	
	/**
	 * Returns the price string unchanged, symbol included, or "0" for a null entry.
	 */
	public String getVirtualCurrencyCost(int sku_index)
	{
		String price = "0";
		try
		{
			price = mSkus.get(sku_index).getPrice();					
		}
		catch(NullPointerException e)
		{
			Log.e(TAG, "**** getVirtualCurrencyCost Error: " + e);       
		}

		return price;
	}
	
	
        
    // error message string for user
    void complain(String message) 
    {
        // alert builds and shows a dialog, so this needs to run where dialogs can be shown,
        // normally the UI thread.
        Log.e(TAG, "**** Billing Error: " + message);
        alert(message);
    }
       
    // displays a message to the user
    void alert(String message) 
    {
        // Builds on mActivity, so initializeBilling must have run.
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.i(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
    
    /**
     * Carries the URL that GetIABDataTask fetches.
     */
    public class IABTaskData
    {
    	String	mLinkURL;
    };

	class GetIABDataTask extends AsyncTask <IABTaskData, int[] , String>
	{  		
		protected String doInBackground(IABTaskData... data)
    	{
			// Stored in mIABData as well as returned; onPostExecute tokenizes the field, which
			// holds the same text.
			mIABData = fetchLink(data[0].mLinkURL);
    		return mIABData;
    	}
    	
    	protected void onPostExecute(String result)
    	{    		
    		// each comma separated token becomes the description and price of the next sku
    		StringTokenizer st2 = new StringTokenizer(mIABData, ",");
    		
    		int sku_index = 0;
    		while(st2.hasMoreElements()) 
    		{  			    			
    			String stars = (String)st2.nextElement();
    			// The same token goes in both of the last two arguments; e.g. "10,25" gives sku
    			// 001 with "10" and sku 002 with "25". A seventh token makes mSkuList.get throw
    			// IndexOutOfBoundsException.
    			SkuDetails sd = new SkuDetails(mSkuList.get(sku_index), "", "",  stars, stars);
            	mSkus.add(sd);
            	++sku_index;
    		}
	     }
	};

	// URL-fetching function
	private String fetchLink(String urlstr)
	{
		// Any exception returns "", which onPostExecute tokenizes to no entries.
		try
		{
			// Creates Instance of the URL class
			
			URL url = new URL(urlstr);
			
            HttpURLConnection c = (HttpURLConnection)url.openConnection();
            c.setDoInput(true);
            c.connect();
            
	        byte[] buffer = new byte[256];

	        InputStream input = c.getInputStream();
	        // A single read returns at most 256 bytes and may return fewer. The rest of the body
	        // is not read, and only the bytes read make the string.
	        int length = input.read(buffer, 0, 256);
	        input.close();
	        
	        // Math.max turns the -1 that read returns at end of stream into an empty string; the
	        // bytes are decoded with the platform default charset.
	        String s = new String(buffer, 0, Math.max(length, 0));

	        return s;
		}
		
        catch ( MalformedURLException e )
        {
        	Log.d("RemoteTextHandler", "fetchLink passed invalid URL: " + urlstr);
        }
        
        catch ( IOException e )
        {
        	Log.d("RemoteTextHandler", "fetchLink IO exception: " + e);        	
        }
        
        catch ( Exception e )
        {
        	Log.d("RemoteTextHandler", "fetchLink exception: " + e);
        }		
		
        return "";
	}
	
	
}
