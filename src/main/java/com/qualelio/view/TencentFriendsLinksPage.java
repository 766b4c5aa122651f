/*
 * Shows a full-screen dialog where the user edits share text, picks up to five friends from a
 * paged avatar grid of at most 12 cells, and posts the text with one " @name" appended per picked
 * friend. Each page load goes through getFollowers, whose FollowersRequestListener parses the
 * nick, name and head arrays and downloads avatars on up to three DownLoadThread workers. Those
 * workers share the bitmaps array and a completion counter guarded by downloadLock; the listener
 * then rebuilds list on the UI thread and rebinds the grid. Selections are kept per page in
 * checkedMap, while nameList and count span all pages. The dialog itself receives the post result
 * and forwards it to redirectListener.
 */
package com.qualelio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.qualelio.common.CommonJson;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.common.CommonUtil;
import com.qualelio.common.MyGridView;
import com.qualelio.login.TencentShare;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.WeiboRedirectListener;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享至微博
 * 
 */
public class TencentFriendsLinksPage extends Dialog implements	
		RequestListener {

	/**
	 * Inflated layout; set in onCreate and read later by the send and grid code, so nothing may
	 * touch it before onCreate runs.
	 */
	View view = null;

	/**
	 * One map per grid cell with keys "name", "nick" and "bitmap"; it is replaced wholesale on
	 * each successful page load.
	 */
	List<Map<String, Object>> list = null;

	/**
	 * Start position of the page on screen, derived as nextCursor - 12; it is also the key into
	 * checkedMap.
	 */
	int currentCursor = 0;

	/**
	 * Start position of the following page, read from data.nextstartpos in the response.
	 */
	int nextCursor = 0;

	Activity activity = null;

	String content = "";
	
	/**
	 * Maps a page's start cursor, as a string, to five slots holding the grid positions checked on
	 * that page; a cleared slot holds "".
	 */
	Map<String, String[]> checkedMap = new HashMap<String, String[]>();
	
	/**
	 * Slot array of the page being edited; page "0" starts with positions 0 to 4 checked.
	 */
	String[] checkedPerPage = { "0", "1", "2", "3", "4" };
	
	/**
	 * Names that getToFriends turns into mentions, in the order they were picked.
	 */
	List<String> nameList = new ArrayList<String>();
	
	/**
	 * Number of picked friends; the grid click handler refuses new picks once it equals 5.
	 */
	int count = 5;
	

	/**
	 * Avatars of the current page, indexed by grid position; filled by DownLoadThread workers.
	 */
	Bitmap[] bitmaps = new Bitmap[12];
	
	/**
	 * Avatars with the check mark drawn on, created lazily per position and cleared on page
	 * rebuilds.
	 */
	Bitmap[] checkBitmaps = new Bitmap[12];

	/**
	 * Workers finished for the current page; compared with downloadThreadRunTimesAim under
	 * downloadLock.
	 */
	int downloadThreadRunTimes = 0;
	
	int downloadThreadRunTimesAim = 0;
	
	Object downloadLock = new Object();

	WeiboRedirectListener redirectListener;

	public TencentFriendsLinksPage(Activity activity, String content,
			WeiboRedirectListener redirectListener) {
		// The theme and all later views are looked up by resource name through
		// LoginModule.context, in the package returned by CommonUtil.getPackageName().
		super(activity, LoginModule.context.getResources().getIdentifier("fullScreen", "style", CommonUtil.getPackageName()));
		this.activity = activity;
		this.content = content;
		this.redirectListener = redirectListener;
		// Registers the initial selection for page "0" so the first page shows positions 0 to 4 as
		// checked.
		checkedMap.put("0", checkedPerPage);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) LoginModule.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(LoginModule.context.getResources().getIdentifier("tencent_friends_links", "layout", CommonUtil.getPackageName()),
				null);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		addContentView(view, layoutParams);

		EditText editText = (EditText) view.findViewById(LoginModule.context.getResources().getIdentifier("content", "id", CommonUtil.getPackageName()));

		editText.setText(content);

		addListener(view);
		// Loads the first page, start position 0.
		getFollowers(0);
	}

	// 获取好友列表
	public void getFollowers(int cursor) {
		// The cursor is sent as a string; the result arrives asynchronously in a new
		// FollowersRequestListener.
		new TencentShare(activity).fanslistS(new FollowersRequestListener(), "" + cursor);
	}

	private void addAdapter(View view) {

		MyGridView gridView = (MyGridView) view.findViewById(LoginModule.context.getResources().getIdentifier("grid", "id", CommonUtil.getPackageName()));

		// Binds "bitmap" to the tm_headPic image and "nick" to the tm_nick text of each
		// friends_links_cell.
		SimpleAdapter simpleAdapter = new SimpleAdapter(LoginModule.context,
				list, LoginModule.context.getResources().getIdentifier("friends_links_cell", "layout", CommonUtil.getPackageName()), new String[] {
						"bitmap", "nick" }, new int[] { LoginModule.context.getResources().getIdentifier("tm_headPic", "id", CommonUtil.getPackageName()),
						LoginModule.context.getResources().getIdentifier("tm_nick", "id", CommonUtil.getPackageName()) });

		gridView.setAdapter(simpleAdapter);

		// SimpleAdapter's default binding sets images only from a resource id or a string, so
		// Bitmap values are set here and everything else falls back to the default.
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// 判断是否为我们要处理的对象
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					return true;
				} else
					return false;
			}
		});
		// Closes the shared progress dialog that the paging buttons opened before the request.
		if (CommonProgressDialog.progressDialog.isShowing()) {
			CommonProgressDialog.progressDialog.dismiss();
		}

	}

	private void addListener(View view) {
		Button backButton = (Button) view.findViewById(LoginModule.context.getResources().getIdentifier("back", "id", CommonUtil.getPackageName()));
		Button firstPageButton = (Button) view
				.findViewById(LoginModule.context.getResources().getIdentifier("firstPage", "id", CommonUtil.getPackageName()));
		Button previousPageButton = (Button) view
				.findViewById(LoginModule.context.getResources().getIdentifier("previousPage", "id", CommonUtil.getPackageName()));
		Button nextPageButton = (Button) view.findViewById(LoginModule.context.getResources().getIdentifier("nextPage", "id", CommonUtil.getPackageName()));
		Button sendButton = (Button) view.findViewById(LoginModule.context.getResources().getIdentifier("send", "id", CommonUtil.getPackageName()));

		MyGridView myGridView = (MyGridView) view
				.findViewById(LoginModule.context.getResources().getIdentifier("grid", "id", CommonUtil.getPackageName()));

		backButton.setOnClickListener(new BackBtnListener());
		firstPageButton.setOnClickListener(new FirstPageListener());
		previousPageButton.setOnClickListener(new PreviousPageListener());
		nextPageButton.setOnClickListener(new NextPageListener());
		sendButton.setOnClickListener(new SendListener());

		myGridView.setOnItemClickListener(new GridViewOnItemClickListener());

	}

	class BackBtnListener implements View.OnClickListener {
		public void onClick(View v) {
			dismiss();
		}
	}

	class GridViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Re-reads the slot array of the current page, because paging may have changed which
			// page is edited.
			checkedPerPage = checkedMap.get("" + currentCursor);
			if (CommonUtil.isStrInArray("" + position, checkedMap.get("" + currentCursor))) {
				// Unchecking restores the plain avatar, frees the slot and drops the name from the
				// mentions.
				list.get(position).put("bitmap", bitmaps[position]);
				count--;
				nameList.remove(list.get(position).get("name"));
				removeFromArray("" + position, checkedPerPage);
				ImageView mImageView = (ImageView) view.findViewById(LoginModule.context.getResources().getIdentifier("tm_headPic", "id", CommonUtil.getPackageName()));
				mImageView.setImageBitmap(bitmaps[position]);
			} else {
				// A new pick is refused once five are picked, across all pages.
				if (count == 5) {
					Toast.makeText(LoginModule.context, "最多选择5位好友", Toast.LENGTH_SHORT).show();
				} else {
					if (checkedMap.get("" + currentCursor) == null) {
						// First pick on a page that has no entry yet gets five empty slots.
						checkedPerPage = new String[5];
						checkedMap.put("" + currentCursor, checkedPerPage);
					}
					if (checkBitmaps[position] == null) {
						// The overlay is drawn once per position and reused until
						// clearCheckBitmaps runs.
						checkBitmaps[position] = drawCheckStatus(new BitmapDrawable(
								bitmaps[position]));
					}
					list.get(position).put("bitmap", checkBitmaps[position]);
					count++;
					nameList.add((String) (list.get(position).get("name")));
					
					addElementToArray("" + position,checkedPerPage);
					ImageView mImageView = (ImageView) view.findViewById(LoginModule.context.getResources().getIdentifier("tm_headPic", "id", CommonUtil.getPackageName()));
					mImageView.setImageBitmap(checkBitmaps[position]);
				}
			}
		}

	}

	class SendListener implements View.OnClickListener {
		public void onClick(View v) {
			final EditText mEdit = (EditText) view.findViewById(LoginModule.context.getResources().getIdentifier("content", "id", CommonUtil.getPackageName()));
			String mText = mEdit.getText().toString();
			if (TextUtils.isEmpty(mText)) {
				Toast.makeText(LoginModule.context, "请输入内容!",
						Toast.LENGTH_LONG).show();
			} else {
				// The mention suffix counts toward the 140-character limit; for example "hi" with
				// picks a and b becomes "hi @a @b".
				mText += getToFriends();
				if (mText.length() <= 140) {
					TencentShare tencentShare = new TencentShare(LoginModule.context);
					// Blocks input and hides the soft keyboard before posting; the result comes
					// back to this dialog's own RequestListener methods.
					mEdit.setInputType(InputType.TYPE_NULL);
					mEdit.clearFocus();
					InputMethodManager inputmanger = (InputMethodManager)LoginModule.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
					tencentShare.tencentUpdate(mText, "", "",TencentFriendsLinksPage.this);						
				} else {
					Toast.makeText(LoginModule.context, "分享内容超过140字", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}
	
	class DownLoadThread extends Thread {
		String[] urls;
		int from;
		int to;
		
		public DownLoadThread(String[] urls,int from,int to) {
			this.urls = urls;
			this.from = from;
			this.to = to;
		}
		
		@Override
		public void run() {
			// Clamps the range to the array, so a range of 4 to 7 with 7 urls covers positions 4
			// to 6.
			if (to > urls.length - 1) {
				to = urls.length - 1;
			}
			// A range starting past the end downloads nothing but still counts below.
			if (from <= urls.length - 1) {
				for (int i = from; i <= to; i++) {
					// An empty head URL gets the bundled default_head image.
					if ("".equals(urls[i])) {
						bitmaps[i] = BitmapFactory.decodeResource(LoginModule.context.getResources(), 
								LoginModule.context.getResources().getIdentifier("default_head", "drawable", CommonUtil.getPackageName()));
					} else {
						// Requests the avatar URL with "/50" appended.
						bitmaps[i] = CommonUtil.getBitmapFromUrl(urls[i] + "/50");
					}
				}
			}
			// 每个线程结束都计数，即使没有需要下载的头像
			synchronized (downloadLock) {
				downloadThreadRunTimes ++;
				// Only the last worker notifies; the waiter also rechecks the counter, so a notify
				// sent before it starts waiting is not lost.
				if (downloadThreadRunTimes == downloadThreadRunTimesAim) {
					downloadLock.notify();
				}	
			}
		}
	}
	
	public Bitmap drawCheckStatus(Drawable drawable) {
		// Keeps alpha with ARGB_8888 unless the avatar is opaque, in which case RGB_565 is enough.
		Bitmap bitmap = Bitmap
				.createBitmap(
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());

		Bitmap check = BitmapFactory.decodeResource(LoginModule.context.getResources(),
				LoginModule.context.getResources().getIdentifier("tm_checked", "drawable", CommonUtil.getPackageName()));

		drawable.draw(canvas);
		// Puts the check mark in the top-right corner: for a 50-pixel avatar and a 20-pixel mark,
		// x = 30 and y = 0.
		canvas.drawBitmap(check, drawable.getIntrinsicWidth()
				- check.getWidth(), 0, null);
		return bitmap;
	}

	class FirstPageListener implements View.OnClickListener {
		public void onClick(View v) {
			CommonProgressDialog.progressDialog.show();
			getFollowers(0);
		}

	}

	class NextPageListener implements View.OnClickListener {
		public void onClick(View v) {
			CommonProgressDialog.progressDialog.show();
			getFollowers(nextCursor);
		}

	}

	class PreviousPageListener implements View.OnClickListener {
		public void onClick(View v) {
			CommonProgressDialog.progressDialog.show();
			int cursor = 0;
			// Steps back one 12-item page without going below zero: 24 gives 12, and 12 gives 0.
			if (currentCursor - 12 > 0) {
				cursor = currentCursor - 12;
			} 
			getFollowers(cursor);
		}

	}

	// 获取由名字组成的字符串
	public String[] getNick(String response, String array_str, String nick,String name) {
		String[] str = null;
		try {
			// Falls back to the name field when the nick is empty; if parsing fails, returns null,
			// or an array with trailing nulls when it fails partway through.
			JSONObject myJsonObject = new JSONObject(response);
			JSONArray jsonArr = myJsonObject.getJSONArray(array_str);
			str = new String[jsonArr.length()];
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject user = jsonArr.getJSONObject(i);

				str[i] = user.getString(nick);
				if("".equals(str[i])){
					str[i] = user.getString(name);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	// 获取 data.info 中每条记录的指定属性
	public String[] getAttributeArray(String response, String attribute) {
		String[] str = null;
		try {
			// Reads data.info; a response without it returns null, which onComplete treats as zero
			// rows.
			JSONObject myJsonObject = new JSONObject(response);
			JSONObject dataObject = myJsonObject.getJSONObject("data");
			JSONArray infoArray = dataObject.getJSONArray("info");
			str = new String[infoArray.length()];
			for (int i = 0; i < infoArray.length(); i++) {
				JSONObject user = infoArray.getJSONObject(i);

				str[i] = user.getString(attribute);
				if ("nick".equals(attribute)) {
					if ("".equals(str[i])) {
						str[i] = user.getString("name");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public void removeFromArray(String eleString,String[] checkArray) {
		//remove from checkedPerPage
		for (int i = 0; i < checkArray.length; i++) {
			if (eleString.equals(checkArray[i])) {
				// Frees only the first matching slot with "" rather than null; addElementToArray
				// treats both as free.
				checkArray[i] = "";
				break;
			}			
		}
	}
	
	public void  addElementToArray(String eleString,String[] checkArray) {
		//add to checkedPerPage
		for (int i = 0; i < checkArray.length; i++) {
			// Fills the first free slot; when all five are taken, the element is dropped silently.
			if ("".equals(checkArray[i]) || checkArray[i] == null) {
				checkArray[i] = eleString;
				break;
			}			
		}
	}


	
	/**
	 * 好友列表回调：下载头像并刷新表格
	 */
	class FollowersRequestListener implements RequestListener {
		public void onComplete(final String response) {
			// The avatar download, and the wait below, happen only when errcode is 0.
			final int errcode = CommonJson.doJsonInt(response, "errcode");
			// 计算头像
			final String[] nick = getAttributeArray(response, "nick");
			final String[] name = getAttributeArray(response, "name");
			final String[] profile_image_url = getAttributeArray(response, "head");
			// rowCount is the shortest of the nick, name and head arrays, capped at the 12 bitmap
			// slots; it is 0 when nick or name fails to parse.
			final String[] urls = profile_image_url == null ? new String[0] : profile_image_url;
			final int rowCount = nick != null && name != null ? Math.min(
					Math.min(nick.length, name.length), Math.min(urls.length, bitmaps.length)) : 0;
			// The avatars are downloaded here, on the request's own thread, and the grid is built on
			// the UI thread once they are in, so the dialog never waits for the network.
			if(errcode==0)
			{
				// One page's downloads at a time: they share bitmaps and the counters.
				synchronized (bitmaps) {
					for (int i = 0; i < 12; i++) {
						if (bitmaps[i] != null) {
							if (bitmaps[i].isRecycled()) {
								bitmaps[i].recycle();
							}
						}
					}
					
					downloadThreadRunTimes = 0;
					
					// One worker per four rows: 3 rows give 1 worker, 7 give 2, and 9 to 12 give
					// 3. Zero rows falls to the last branch, and those workers download nothing.
					if ( 4 >= rowCount && rowCount > 0) {
						downloadThreadRunTimesAim = 1;
					} else if (8 >= rowCount && rowCount > 4) {
						downloadThreadRunTimesAim = 2;
					} else {
						downloadThreadRunTimesAim = 3;
					}
					
					for (int i = 0; i < downloadThreadRunTimesAim; i++) {
						// Worker i covers positions 4i to 4i+3.
						new DownLoadThread(urls, i * 4, i * 4 + 3).start();
					}
					
					try {
						synchronized (downloadLock) {
							// Waits until every started worker has counted itself.
							while (downloadThreadRunTimes < downloadThreadRunTimesAim) {
								downloadLock.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// List building runs on the UI thread because it touches the grid and progress dialog.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if(errcode==0)
					{
						nextCursor = CommonJson.getSubIntFromJson(response, "data", "nextstartpos");
						// Assumes 12 per page, so the cursor key matches the one used when cells
						// were picked.
						currentCursor = nextCursor - 12;
						list = new ArrayList<Map<String, Object>>();

						for (int i = 0; i < rowCount; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", name[i]);
							map.put("nick", nick[i]);
							clearCheckBitmaps();
							//重新选择列表
							if (CommonUtil.isStrInArray("" + i, checkedMap.get("" + currentCursor ))) {
								
								// Removing before adding keeps each checked name in nameList only
								// once when a page is shown again.
								nameList.remove(name[i]);
								nameList.add(name[i]);
								checkBitmaps[i] = drawCheckStatus(new BitmapDrawable(bitmaps[i]));
								map.put("bitmap", checkBitmaps[i]);
								
							} else {
								map.put("bitmap", bitmaps[i]);
							}

							list.add(map);
						}
					}
					// When errcode is not 0, list is left as it was, so the grid is rebound to the
					// previous rows.
					addAdapter(view);

				}
			});

		}
		

		public void onIOException(IOException e) {
			// Routes I/O failures to the same message as service errors.
			onError(null);
		}

		/**
		 * A page that can't be loaded closes the progress dialog and says so; the grid keeps the
		 * page it shows.
		 */
		public void onError(WeiboException e) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (CommonProgressDialog.progressDialog.isShowing()) {
						CommonProgressDialog.progressDialog.dismiss();
					}
					Toast.makeText(LoginModule.context, "网络异常，请检查您的网络", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public void clearCheckBitmaps() {
		for (int i = 0; i < checkBitmaps.length; i++) {
			checkBitmaps[i] = null;
		}
	}
	
	public String getToFriends() {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < nameList.size(); i++) {
			stringBuffer.append(" @" + nameList.get(i));
		}
		return stringBuffer.toString();
	}

	@Override
	public void onComplete(String response) {
		((Activity)LoginModule.context).runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Toast.makeText(LoginModule.context, "分享成功", Toast.LENGTH_SHORT).show();
				redirectListener.onComplete();
				
			}
		});
		
	}

	@Override
	public void onIOException(IOException e) {
		((Activity)LoginModule.context).runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Toast.makeText(LoginModule.context, "分享失败", Toast.LENGTH_SHORT).show();
				redirectListener.onErro();	
			}
		});
		
	}

	@Override
	public void onError(WeiboException e) {
		((Activity)LoginModule.context).runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Toast.makeText(LoginModule.context, "分享失败", Toast.LENGTH_SHORT).show();
				redirectListener.onErro();
				
			}
		});	
	}
	
}
