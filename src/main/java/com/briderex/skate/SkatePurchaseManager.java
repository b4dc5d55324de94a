/*
 * Defines what a store backend such as SkateIABManager provides: billing setup, start and stop
 * hooks, buy, restore and confirm clicks, the purchase dialog, and per-index access to each
 * product's quantity and price.
 */
package com.briderex.skate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public interface SkatePurchaseManager 
{	
	public void initializeBilling(Activity activity);
	public void onStart();
	public void onStop();
	public void onClickRestore();
	public void onClickBuy(int index );
	public void onClickConfirm();
	
	public void prepareIAPDialog(Context context, Dialog dialog);	
	Dialog createIAPDialog(Context context);
	public int getSkuCount();
	public String getVirtualCurrencyQuantity(int sku_index);
	public String getVirtualCurrencyCost(int sku_index);
}
