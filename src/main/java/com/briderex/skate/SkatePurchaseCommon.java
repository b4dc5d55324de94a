/*
 * Holds purchase dialog helpers as a lazily created singleton; prepareIAPDialog has an empty body
 * and createIAPDialog returns a plain Dialog with no content.
 */
package com.briderex.skate;

import android.app.Dialog;
import android.content.Context;

public class SkatePurchaseCommon 
{
    private static SkatePurchaseCommon instance;

    public static SkatePurchaseCommon getInstance()
    {
        synchronized (SkatePurchaseCommon.class) 
        {
            if(instance == null)
            {
                instance = new SkatePurchaseCommon();
            }
            return instance;
        }
    }


    private SkatePurchaseCommon()
    {
    }
	
	public void prepareIAPDialog(Context context, Dialog dialog)
	{
	}
	
    public Dialog createIAPDialog(Context context) 
    {
    	Dialog resultDialog = new Dialog(context);
      
    	return resultDialog;
    }

}
