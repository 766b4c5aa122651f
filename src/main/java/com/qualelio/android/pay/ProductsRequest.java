/*
 * Fetches a game's product catalogue from the pay server on a background thread and hands the
 * parsed list to a ResponseHandler on the UI thread. start picks the category and executes the
 * task, doInBackground parses the JSON array into Product objects kept in mList, and onPostExecute
 * passes the status and that list to the handler. Status is 0 on success, 1 for a null user, 2 for
 * a network failure or empty reply, and 3 for anything else; getErrorMessage maps these to text.
 */
package com.qualelio.android.pay;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.qualelio.pay.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductsRequest extends AsyncTask<String, Integer, Integer> {
    public static final String TAG = "ProductsRequest";
    public static final boolean LOG = true;

    public static final int REQUEST_RESULT_INDEX = 0;
    /**
     * Indexed by status from REQUEST_RESULT_INDEX, so status 2 reads slot 2; a new status code
     * needs a matching slot here or getErrorMessage falls back.
     */
    public static final String[] sRequestResultMessages;
	
    static {
		sRequestResultMessages = new String[4];
		sRequestResultMessages[REQUEST_RESULT_INDEX] = "请求成功";
		sRequestResultMessages[REQUEST_RESULT_INDEX + 1] = "参数不合法";
		sRequestResultMessages[REQUEST_RESULT_INDEX + 2] = "网络异常";
		sRequestResultMessages[REQUEST_RESULT_INDEX + 3] = "系统异常";
	}
	
    public interface ResponseHandler {
        abstract public void onResponse(int status, List<Product> productList);
    }
	
	private User mUser;
	private ResponseHandler mHandler;
	private List<Product> mList;
	
	public ProductsRequest(User user, ResponseHandler handler)
	{
		mUser = user;
	    mHandler = handler;
	    
	    // A null user is reported at once, synchronously, with status 1; the task is not blocked,
	    // so a later start still runs and the null user makes requestProductList end with status
	    // 3.
	    if (user == null && handler != null) {
	        handler.onResponse(1, null);
	    }
	}

	@Override
    protected Integer doInBackground(String... params) 
	{
        // Reset so that mList stays null unless requestProductList finishes the whole array.
        mList = null;
    	return requestProductList(params[0]);
    }

	@Override
    protected void onPostExecute(Integer result) 
	{
	    if (mHandler != null) {
	        mHandler.onResponse(result.intValue(), mList);
	    }
    }
	
	public void start(String category)
	{
	    // A null or empty category falls back to "1". An AsyncTask executes only once, so each
	    // request needs a new ProductsRequest.
	    execute(new String[] {(category == null || category.length() == 0) ? "1" : category});
	}
	
	private Integer requestProductList(String category)
	{
		Integer errorno = 3;
		
        try {
			String url = getServerURL() + "?m=" + mUser.getGameId() + "&category=" + category + "&a=getItemJson";
			String json = Util.executeHttpGet(new URL(url));
			if (json == null || json.length() == 0) {
			    return 2;
			}
            
			// A reply that is not a JSON array makes this cast throw, and the generic catch turns
			// that into status 3.
			JSONArray array = (JSONArray)new JSONTokener(json).nextValue();
			if (!(array instanceof JSONArray)) { // 传进来的不是array，则直接报错
			    return 3;
			}
			
			// 把array转为java list
			List<Product> list = new ArrayList<Product>();
            JSONObject jsonItems;
			JSONObject jsonProduct;
			// Any product missing "items", "name", "product_id" or "price", or with a non-object
			// item, throws and abandons the whole list with status 3; no partial list is
			// delivered.
			for (int idx = 0, length = array.length(); idx < length; ++idx)
			{
				Product p = new Product();
				 
				jsonProduct = array.getJSONObject(idx);
				jsonItems = jsonProduct.getJSONObject("items");
				if (jsonItems != null) {
	                Map<String, Map<String, String>> items = new HashMap<String, Map<String, String>>(); 

	                Iterator<?> iterator = jsonItems.keys();
	                while(iterator.hasNext()){
	                    String itemKey = (String)iterator.next();
	                    
	                    JSONObject jsonItem = jsonItems.getJSONObject(itemKey);
	                    
	                    Map<String, String> item = new HashMap<String, String>();
	                    Iterator<?> pi = jsonItem.keys();
	                    while(pi.hasNext()) {
	                        String name = (String)pi.next();
	                        String value = jsonItem.getString(name);
	                        item.put(name, value);
	                    }
	                    
	                    items.put(itemKey, item);
	                }
	                p.setItems(items);
				}
				
				p.setName(jsonProduct.getString("name"));
				p.setId(jsonProduct.getString("product_id"));
				p.setPrice(jsonProduct.getDouble("price"));
				
				// optDouble yields NaN when "orig_price" is absent or not numeric, so the original
				// price is set only when the server sends one.
				double price = jsonProduct.optDouble("orig_price");
				if (!Double.isNaN(price)) {
				    p.setOrigin(price);
				}
                list.add(p);
			}
			
			mList = list;
			errorno = 0;
		} catch (IOException e) {
		    e.printStackTrace();
		    errorno = 2;
		} catch (Exception e) {
            e.printStackTrace();
        }
		
		return errorno;
	}
	
    public static boolean enableTest = false;

	public static void enableTest(boolean enable) {
	    enableTest = enable;
	}

	public static String getServerURL() {
	    return enableTest ? "http://wlad.61.com/iap_test/index.php" : "http://wlad.61.com/iap/index.php";
	}
	
	public static String getErrorMessage(int status)
	{
	    String msg = "未知错误";
	    try {
	        // Status 0 to 3 finds a message; 4 up to 0xfffe indexes past the array and the caught
	        // exception leaves the fallback, as do negative values.
	        if (status >= 0 && status < 0xffff) {
	            msg = sRequestResultMessages[REQUEST_RESULT_INDEX + status];
	        } 
	    } catch (Exception e) {  //数组越界时，需要返回未知
	    }
	    return msg;
	}
}
