/*
 * Posts a quick-buy cart request to the orders service named by LogosBaseUri. The SKU ids are sent
 * as one comma-joined query parameter, together with the storefront and the flag for omitting the
 * free-order summary. The response status is reduced to a three-way Boolean result.
 */
package com.solvolio.digitallibrary.web;

import android.net.Uri;
import android.util.Log;

import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;
import com.solvolio.utility.net.WebServiceRequest;
import com.solvolio.utility.net.WebServiceResponse;

import java.util.List;

public final class OrdersService extends ServiceBase
{
	private static final String TAG = "OrdersService";

	/**
	 * Returns true on 201 (created) and false on 409 (conflict). It returns null for any other
	 * status, a null response or a WebServiceException, so callers must handle null apart from
	 * false. For example, SKU ids [12, 34] are sent as "12,34".
	 */
	public Boolean quickBuy(List<Integer> skuIds, String storefront, boolean omitFreeOrderSummary)
	{
		try
		{
			String stringSkuIds = StringUtility.join(skuIds, ",");

			Uri uri = Uri.parse(LogosBaseUri.getBaseUri().ordersService);
			uri = uri.buildUpon().appendPath("carts/quickbuy")
					.appendQueryParameter("storefront", storefront)
					.appendQueryParameter("skuIds", stringSkuIds)
					.appendQueryParameter("omitFreeOrderSummary", String.valueOf(omitFreeOrderSummary)).build();

			WebServiceRequest request = new WebServiceRequest(getOrCreateConnectionForUri(uri.toString())).setRequestMethod(WebServiceConnection.RequestMethodPost);
			WebServiceResponse response = request.getResponse();
			if(response != null)
			{
				int statusCode = response.getStatusCode();
				// Every status is logged here before it is mapped, including the ones that end up
				// as null.
				Log.i(TAG, "QuickBuy status code for skus " + stringSkuIds + " is " + statusCode);
				if (response.getStatusCode() == 201)//created
				{
					return true;
				}
				else if(response.getStatusCode() == 409)//conflict
				{
					return false;
				}
			}
		}
		catch(WebServiceException wse)
		{
			Log.w(TAG, wse.getMessage(), wse);
		}
		return null;
	}
}
