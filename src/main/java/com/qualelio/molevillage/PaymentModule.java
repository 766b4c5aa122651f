/*
 * Bridges native game code and the payment SDK through a single shared instance. The activity,
 * glView and payDelegate must be set, and initPayConfig run, before the other calls.
 * requestProductList fetches products into a map keyed by product id, retrying every minute on
 * failure, and sends a reduced TinyProduct list to native code. buyProduct can be called from any
 * thread and posts to a handler, which looks up the cached product and asks payDelegate to
 * purchase it. Both product data and purchase results reach native code on the GL rendering thread
 * through glView.queueEvent.
 */
package com.qualelio.molevillage;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualelio.android.pay.Order;
import com.qualelio.android.pay.Payment;
import com.qualelio.android.pay.PaymentViewController;
import com.qualelio.android.pay.Product;
import com.qualelio.android.pay.ProductsRequest;
import com.qualelio.android.pay.User;
import com.qualelio.login.Util;
import com.qualelio.pay.PayConfig;
import com.qualelio.pay.PayInfo;
import com.qualelio.pay.PayInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentModule
{
	public static final String GAME_ID = "imole_android";
	private static final String CATEGORY = "1";
	private static final String DEFAULT_ITEM_KEY = "258";
	private static final String DEFAULT_BASE_KEY = "base";
	private static final String GIFT_KEY = "gift";
	private static final long DELAY_TO_REQUEST_PRODUCT = 60000;
	private static final String TAG = "molevillage";
	public static Activity activity;

	// if pay by unit,there is only one product in product list
	public static boolean isPayByUnit = false;

	// set to true to debug android sdk
	public static boolean isDebugMode = false;

	// because java and native code handle payment result and product data
	// asynchronously,
	// it's necessary to queue these info on the same thread which is the gl
	// rendering thread
	public static GLSurfaceView glView;

	private static PaymentHandler mHandler;

	private static PaymentModule sharedInstance = null;
	/**
	 * Creates the instance on the first call. Its constructor also creates the static mHandler, so
	 * buyProduct needs getInstance to have run at least once.
	 */
	public static PaymentModule getInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new PaymentModule();
		}
		return sharedInstance;
	}

	private PaymentModule()
	{

		// The no-argument Handler constructor binds to the current thread's Looper, so the first
		// getInstance call must come from a thread that has one.
		mHandler = new PaymentHandler(this);
		mProductMap = new HashMap<String, Product>();
	}

	/**
	 * Must run before setUserId, which writes into the PayInfo object created here.
	 */
	public void initPayConfig()
	{
		PayConfig.activity = activity;
		PayConfig.gameId = GAME_ID;
		PayConfig.payInfo = new PayInfo();

		if (isDebugMode)
		{
			ProductsRequest.enableTest = true;
			PayConfig.isTestMode = true;
			PayConfig.isDebugMode = true;
		}
	}

	private PaymentViewController mPayment;

	public static void setUserId(String qualelioUserId)
	{
		PayConfig.payInfo.qualelioUserId = qualelioUserId;
	}

	public static void requestProductList()
	{
		// Results arrive at responseHandler. CATEGORY selects which product category is requested.
		new ProductsRequest(new User("", PayConfig.gameId), getInstance().responseHandler).start(CATEGORY);
	}

	public PayInterface payDelegate;

	private Map<String, Product> mProductMap;

	private static native void nativeOnPaymentResult(OrderResult orderResult);

	private static native void nativeOnProductDataChanged(ArrayList<TinyProduct> productArray);

	public ProductsRequest.ResponseHandler responseHandler = new ProductsRequest.ResponseHandler()
	{
		public void onResponse(int errorCode, List<Product> products)
		{
			// On success the cached map is rebuilt from scratch. A null list is treated like an
			// error code and triggers a retry.
			if (errorCode == 0 && products != null)
			{
				mProductMap.clear();
				// In pay-by-unit mode only the first returned product is kept.
				if (isPayByUnit)
				{
					if (products.size() > 0)
					{
						Product product = products.get(0);
						mProductMap.put(product.getId(), product);
					}
				}
				else
				{
					for (Product product : products)
					{
						mProductMap.put(product.getId(), product);
					}
				}
				notifyProductDataChanged();
			}
			else
			{
				// Retries after DELAY_TO_REQUEST_PRODUCT, which is 60000 ms or one minute, on the
				// Looper of the thread running this callback.
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						requestProductList();
					}
				}, DELAY_TO_REQUEST_PRODUCT);
			}
		}
	};

	// every purchase ends here: the outcome goes to native code on the GL thread
	public Payment.ResultHandler resultHandler = new Payment.ResultHandler()
	{
		public void onResult(int status, Order order)
		{
			// A null order gives an empty id. The message text comes from the SDK for this status.
			final OrderResult result = new OrderResult(order != null ? order.id : "", status, Payment.getErrorMessage(status));
			glView.queueEvent(new Runnable()
			{
				public void run()
				{
					PaymentModule.nativeOnPaymentResult(result);
				}
			});
		}
	};

	/**
	 * Runs on mHandler's thread. An unknown key is only logged, and no purchase starts.
	 */
	protected void onBuyProduct(String key)
	{
		Product product = mProductMap.get(key);

		if (product == null)
		{
			Log.e(TAG, "Error: Product " + key + " not exists!");
		}
		else
		{
			// Only the id and the current price are copied from the cached product into the
			// purchase request.
			com.qualelio.pay.Product request = new com.qualelio.pay.Product();
			request.setId(product.getId());
			request.setPrice(product.getPrice());
			payDelegate.purchase(request);
		}
	}

	public static boolean isPayByUnit()
	{

		return isPayByUnit;
	}

	/**
	 * The int id becomes the decimal string used as the map key, for example 12 becomes "12".
	 */
	public static void buyProduct(int id)
	{
		Message msg = new Message();
		msg.what = PaymentHandler.HANDLER_BUY_PRODUCT;
		msg.obj = Integer.toString(id);
		mHandler.sendMessage(msg);
	}

	/**
	 * Builds one TinyProduct per cached product. Products with no entry under DEFAULT_ITEM_KEY, or
	 * no base count, are skipped, and a missing gift count becomes 0. For example, items
	 * {base:"100", gift:"20"} give counts 100 and 20, and {base:"100"} alone gives 100 and 0.
	 */
	private void notifyProductDataChanged()
	{
		ArrayList<TinyProduct> productArray = new ArrayList<TinyProduct>();

		for (String key : mProductMap.keySet())
		{
			Product product = mProductMap.get(key);

			// Product ids must parse as decimal integers, or Integer.valueOf throws
			// NumberFormatException.
			final int id = Integer.valueOf(key);
			final double actualPrice = product.getPrice();
			final double originPrice = product.getOrigin();
			final int baseShellCount;
			final int giftShellCount;

			Map<String, String> items = product.getItems().get(DEFAULT_ITEM_KEY);
			if (items != null)
			{
				String baseShellCountStr = items.get(DEFAULT_BASE_KEY);
				if (baseShellCountStr != null)
				{
					baseShellCount = Integer.valueOf(baseShellCountStr);
				}
				else
				{
					continue;
				}

				String giftShellCountStr = items.get(GIFT_KEY);
				if (giftShellCountStr != null)
				{
					giftShellCount = Integer.valueOf(giftShellCountStr);
				}
				else
				{
					giftShellCount = 0;
				}

				productArray.add(new TinyProduct(id, actualPrice, originPrice, baseShellCount, giftShellCount));

				Util.log(TAG, "id = " +  id + " actual price = " + Double.toString(actualPrice) + " origin price = " + Double.toString(originPrice) + " base shell count = " + baseShellCountStr +
						" gift shell count = " + giftShellCountStr);
			}
		}
		// The list is sent even when it is empty, so native code is told when no product
		// qualifies.
		glView.queueEvent(new Runnable(){
            public void run()
            {
                PaymentModule.nativeOnProductDataChanged(productArray);
            }
		});
	}
}
