/*
 * Sells star packs through Amazon in-app purchasing, using a single instance that acts as the
 * store's callback observer. Registering in onStart leads the store to call onSdkAvailable, which
 * asks for the user id. That answer triggers an item data request for the listed SKUs, and
 * onItemDataResponse fills mSkus in list order. A buy click turns a list index into a product id
 * and records requestId→productId, which onPurchaseResponse looks up to credit stars. Game-side
 * effects are queued on SkateActivity.processingQueue instead of running inside the callback, and
 * dialog building is handed to SkatePurchaseCommon.
 */
package com.briderex.skate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class SkateAmazonIAPManager extends BasePurchasingObserver implements SkatePurchaseManager
{
    /**
     * Product ids sent to the store; their order sets the order of mSkus.
     */
    public ArrayList<String>    mSkuList;
    /**
     * Holds only the SKUs the store returned data for, so an index here can differ from the same
     * index in mSkuList when some are missing. Buy clicks, counts and the price and quantity
     * getters all index this list.
     */
    public ArrayList<Sku>       mSkus;

    /**
     * Maps a store request id to the product id it bought. makePurchase clears it before each
     * request, so it holds at most the latest request.
     */
    private  Hashtable<String, String> purchaseRequests;

    /**
     * Makes onStart register this observer with PurchasingManager only on its first call.
     */
    private boolean     mRegistered = false;

    class Sku
    {
        String  mProductId;
        String  mTitle;
        String  mDescription;
        String  mCost;

        Sku(String product_id, String title, String description, String cost)
        {
            mProductId = product_id;
            mTitle = title;
            mDescription = description;
            mCost = cost;
        }
    }

    private SkateAmazonIAPManager()
    {
        // super must be the first statement, so the activity is passed before the null check. The
        // check stops the instance from being created without an activity.
        super(SkateActivity.sActivity);
        if(SkateActivity.sActivity==null)
        {
            throw new IllegalArgumentException("OrderUpActivity.sActivity is null");
        }

        purchaseRequests = new Hashtable<String,String>();

        mSkuList = new ArrayList<String>();

        mSkuList.add("purchase_stars_1");
        mSkuList.add("purchase_stars_2");
        mSkuList.add("purchase_stars_3");
        mSkuList.add("purchase_stars_4");
        mSkuList.add("purchase_stars_5");
        mSkuList.add("purchase_stars_6");

        mSkus = new ArrayList<Sku>();
    }

    private static SkateAmazonIAPManager instance;

    /**
     * The class-level lock makes the lazy creation return one shared instance even when several
     * threads call this.
     */
    public static SkateAmazonIAPManager getInstance()
    {
        synchronized(SkateAmazonIAPManager.class)
        {
            if(instance==null)
            {
                instance=new SkateAmazonIAPManager();
            }
            return instance;
        }
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode)
    {
        System.out.println("onSdkAvailable recieved: Response -" + isSandboxMode);
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse)
    {
        System.out.println("onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        System.out.println("RequestId:" + getUserIdResponse.getRequestId());
        System.out.println("IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());

        // The item request goes out whatever the user id request status is.
        Set<String> skuSet = new HashSet<String>();

        for(int i=0;i<mSkuList.size();i++)
        {
            skuSet.add(mSkuList.get(i));
        }

        PurchasingManager.initiateItemDataRequest(skuSet);
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse)
    {
        Map<String, Item> itemData = itemDataResponse.getItemData();

        if (itemData != null)
        {
            for (int i=0;i<mSkuList.size();i++)
            {
                // Walking mSkuList instead of the map keeps mSkus in list order and skips items
                // the store did not return.
                Item item = itemData.get(mSkuList.get(i));

                if(item!=null)
                {
                    Sku sku = new Sku(item.getSku(),item.getTitle(),item.getDescription(),item.getPrice());

                    mSkus.add(sku);
                }
            }
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {

        PurchaseResponse.PurchaseRequestStatus response = purchaseResponse.getPurchaseRequestStatus();

        if(response ==  PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
        {
            // This is null when the request id was never recorded, for example when a newer
            // makePurchase cleared the table first.
            final String productId = purchaseRequests.get(purchaseResponse.getRequestId());

            final int amount_final;

            int amount = 0;

            int numSkus = mSkus.size();

            // the star amount is the first word of the item description
            for(int i=0;i<numSkus;i++)
            {
                if(productId != null && productId.compareToIgnoreCase(mSkus.get(i).mProductId)==0)
                {
                    // For a description of "500 stars", splitting on spaces gives "500", so amount
                    // becomes 500. If no SKU matches, amount stays 0.
                    String[] temp = mSkus.get(i).mDescription.split(" ");

                    amount = Integer.parseInt(temp[0]);
                }
            }

            amount_final = amount;

            if (productId != null)
            {
                // Removing the entry means a repeated answer with the same request id finds no
                // product and credits nothing.
                purchaseRequests.remove(purchaseResponse.getRequestId());

                // Stars are added later from the activity's queue. The currency display is
                // refreshed only when addStars returns true.
                SkateActivity.processingQueue.add(new ProcessingInterface()
                {
                    public void process()
                    {
                        if(SkateJNILib.addStars(amount_final))
                        {
                            SkateJNILib.selectMenuElement("refresh_currencies_button");
                        }
                    }
                });
            }
            else
            {
                System.out.println("Purchase with requestId "+productId+"not found!");
            }
        }

        // every answer ends the purchase, so touches come back
        SkateActivity.processingQueue.add(new ProcessingInterface()
        {
            public void process()
            {
                SkateActivity.sActivity.setProcessingRequestPurchase(false);
            }
        });
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {

    }

    @Override
    public void onStart()
    {
        if(mRegistered==false)
        {
            mRegistered = true;
            PurchasingManager.registerObserver(this);
        }
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void initializeBilling(Activity context)
    {
    }

    @Override
    public void prepareIAPDialog(Context context, Dialog dialog)
    {
        SkatePurchaseCommon.getInstance().prepareIAPDialog(context, dialog);
    }

    @Override
    public Dialog createIAPDialog(Context context)
    {
        return SkatePurchaseCommon.getInstance().createIAPDialog(context);
    }

    @Override
    public void onClickBuy(int id)
    {
        makePurchase(id);
    }

    @Override
    public void onClickRestore()
    {
        // Asks for the purchase history from the start; the answers arrive in
        // onPurchaseUpdatesResponse.
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    }

    @Override
    public void onClickConfirm()
    {
    }

    private void makePurchase(int index)
    {
        purchaseRequests.clear();

        final String productId = mSkus.get(index).mProductId;

        // The returned request id is the key onPurchaseResponse uses to find this product.
        final String requestId = PurchasingManager.initiatePurchaseRequest(productId);

        purchaseRequests.put(requestId, productId);
    }

    public int getSkuCount()
    {
        return mSkus.size();
    }

    /**
     * Uses the same first-word rule as crediting, for example "500" from "500 stars", but returns
     * it as text without parsing.
     */
    public String getVirtualCurrencyQuantity(int sku_index)
    {
        String[] temp = mSkus.get(sku_index).mDescription.split(" ");

        return temp[0];
    }

    public String getVirtualCurrencyCost(int sku_index)
    {
        return mSkus.get(sku_index).mCost;
    }
}
