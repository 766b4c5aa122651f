/*
 * Shows a full-screen dialog where the user picks up to five of their Weibo followers to mention,
 * then posts the edited text with " @nick" added for each pick. Follower pages of 12 are fetched
 * by cursor through FollowersRequestListener. Its callback downloads the avatars on up to three
 * DownLoadThreads and waits on downloadLock until they all finish, then builds the grid on the UI
 * thread. Picks are kept per page in checkedMap, keyed by the page's start cursor, so marks come
 * back when a page is revisited. The dialog itself is the listener for the final status update,
 * and it reports the result to the WeiboRedirectListener.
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
import com.qualelio.data.ClassStore;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.WeiboRedirectListener;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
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
 * Acts as the RequestListener for the status update sent from SendListener; follower page loads
 * use their own FollowersRequestListener.
 */
public class FriendsLinksPage extends Dialog implements RequestListener {
	/**
	 * The inflated layout; it is set in onCreate and read later by addAdapter and SendListener.
	 */
	View view = null;
	/**
	 * Rows for the grid's SimpleAdapter, one per follower on the shown page, with keys "uid",
	 * "nick" and "bitmap".
	 */
	List<Map<String, Object>> list = null;
	/**
	 * Taken from the response's total_number and used only to work out the last page's cursor.
	 */
	int totalNum = 0;
	/**
	 * Start offset of the page on screen; it also serves as the checkedMap key for that page.
	 */
	int currentCursor = 0;
	/**
	 * Taken from the response's next_cursor and used as is by the next-page button.
	 */
	int nextCursor = 0;
	Activity activity = null;
	String content = "";

	// 记录那几个被选中了，根据一维数组存入HashMap
	Map<String, String[]> checkedMap = new HashMap<String, String[]>();
	// 用一个String数组记录选中的位置
	String[] checkedPerPage = new String[] { "0", "1", "2", "3", "4" };
	// 保存被点击的
	List<String> nickList = new ArrayList<String>();
	// 初始值
	int count = 5;
	// 下载头像的线程个数
	int downloadThreadRunTimes = 0;
	/**
	 * Number of download threads started for the current page; the waiting loop runs until
	 * downloadThreadRunTimes reaches it.
	 */
	int downloadThreadRunTimesAim = 0;

	/**
	 * Plain avatars by grid position (0–11) for the shown page, filled by DownLoadThread.
	 */
	Bitmap[] bitmaps = new Bitmap[12];
	/**
	 * Avatars with the check mark drawn on, by grid position, built only when needed.
	 */
	Bitmap[] checkBitmaps = new Bitmap[12];
	/**
	 * Guards the finished-thread counter and is used as the monitor for wait/notify between the
	 * download threads and the request thread.
	 */
	Object downloadLock = new Object();
	/**
	 * Told whether the final share succeeded (onComplete) or failed (onErro).
	 */
	WeiboRedirectListener redirectListener;

	public FriendsLinksPage(Activity context, String content,
			WeiboRedirectListener listener) {
		super(
				context,
				LoginModule.context
						.getResources()
						.getIdentifier("fullScreen", "style",
								CommonUtil.getPackageName()));
		this.activity = context;
		this.content = content;
		this.redirectListener = listener;
		// Page 0 starts with positions 0–4 marked as picked, which matches count starting at 5;
		// the first load adds those five nicks to nickList.
		this.checkedMap.put("0", checkedPerPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) LoginModule.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(LoginModule.context.getResources()
				.getIdentifier("friends_links", "layout",
						CommonUtil.getPackageName()), null);
		RelativeLayout.LayoutParams layoutParams_inview = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		addContentView(view, layoutParams_inview);
		EditText editText = (EditText) view.findViewById(LoginModule.context
				.getResources()
				.getIdentifier("content", "id", CommonUtil.getPackageName()));
		editText.setText(content);
		addListener(view);
		// Starts the first page load; the grid stays empty until the followers callback builds the
		// adapter.
		this.getFollowers(0);
	}

	/**
	 * 获取好友列表
	 */
	public void getFollowers(int cursor) {
		// Asks for 12 followers of the logged-in user, starting at cursor. The listener keeps
		// cursor so that currentCursor changes only when the page arrives.
		new FriendshipsAPI(ClassStore.accessToken).followers(ClassStore.accessToken.getUid(), 12, cursor,
				false, new FollowersRequestListener(cursor));
	}

	/**
	 * Binds list to the grid, mapping "bitmap" to the avatar view and "nick" to the name view. It
	 * is called once a page has finished loading.
	 */
	private void addAdapter(View view) {
		MyGridView grid = (MyGridView) view.findViewById(LoginModule.context
				.getResources()
				.getIdentifier("grid", "id", CommonUtil.getPackageName()));
		SimpleAdapter adapter = new SimpleAdapter(LoginModule.context,
				list, LoginModule.context
						.getResources()
						.getIdentifier("friends_links_cell", "layout",
								CommonUtil.getPackageName()), new String[] {
						"bitmap", "nick" }, new int[] {
						LoginModule.context
								.getResources()
								.getIdentifier("tm_headPic", "id",
										CommonUtil.getPackageName()),
						LoginModule.context
								.getResources()
								.getIdentifier("tm_nick", "id",
										CommonUtil.getPackageName()) });
		grid.setAdapter(adapter);
		// SimpleAdapter has no Bitmap binding of its own, so this binder puts Bitmap values into
		// ImageViews; returning false lets the adapter do the default binding for the text.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
		// Loading ends here, so any progress dialog that a page button opened is closed.
		if (CommonProgressDialog.progressDialog.isShowing()) {
			CommonProgressDialog.progressDialog.dismiss();
		}
	}

	/**
	 * Hooks the navigation, send and back buttons and grid taps to their listeners.
	 */
	private void addListener(View view) {
		Button back = (Button) view.findViewById(LoginModule.context
				.getResources()
				.getIdentifier("back", "id", CommonUtil.getPackageName()));
		Button firstPage = (Button) view.findViewById(LoginModule.context
				.getResources()
				.getIdentifier("firstPage", "id", CommonUtil.getPackageName()));
		Button previousPage = (Button) view.findViewById(LoginModule.context
				.getResources()
				.getIdentifier("previousPage", "id",
						CommonUtil.getPackageName()));
		Button nextPage = (Button) view.findViewById(LoginModule.context
				.getResources()
				.getIdentifier("nextPage", "id", CommonUtil.getPackageName()));
		Button lastPage = (Button) view.findViewById(LoginModule.context
				.getResources()
				.getIdentifier("lastPage", "id", CommonUtil.getPackageName()));
		Button send = (Button) view.findViewById(LoginModule.context
				.getResources()
				.getIdentifier("send", "id", CommonUtil.getPackageName()));
		MyGridView mGrid = (MyGridView) view.findViewById(LoginModule.context
				.getResources()
				.getIdentifier("grid", "id", CommonUtil.getPackageName()));
		back.setOnClickListener(new BackBtnListener());
		firstPage.setOnClickListener(new FirstPageListener());
		previousPage.setOnClickListener(new PreviousPageListener());
		nextPage.setOnClickListener(new NextPageListener());
		lastPage.setOnClickListener(new LastPageListener());
		send.setOnClickListener(new SendListener());
		mGrid.setOnItemClickListener(new GridViewOnItemClickListener());
	}

	/**
	 * 取出key数组中每一项的subKey值，为空时改用id的值
	 */
	public String[] getNick(String data, String key, String subKey, String id) {
		// If parsing fails, the result is null when the failure comes before the array is
		// allocated; otherwise it is the array as far as it was filled.
		String[] arr = null;
		try {
			JSONObject obj = new JSONObject(data);
			JSONArray array = obj.getJSONArray(key);
			arr = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject user = array.getJSONObject(i);
				arr[i] = user.getString(subKey);
				if ("".equals(arr[i])) {
					arr[i] = user.getString(id);
				}
			}
			return arr;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * Draws the drawable into a bitmap of its intrinsic size and puts the tm_checked image in the
	 * top-right corner. For a 100px-wide avatar and a 30px-wide check, the check goes at x=70,
	 * y=0. ARGB_8888 is used unless the drawable is opaque, so transparency is kept.
	 */
	public Bitmap drawCheckStatus(Drawable drawable) {
		Bitmap bitmap = Bitmap
				.createBitmap(
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		Bitmap checkPic = BitmapFactory.decodeResource(LoginModule.context
				.getResources(), LoginModule.context
				.getResources()
				.getIdentifier("tm_checked", "drawable",
						CommonUtil.getPackageName()));
		drawable.draw(canvas);
		canvas.drawBitmap(checkPic,
				drawable.getIntrinsicWidth() - checkPic.getWidth(), 0, null);
		return bitmap;
	}

	/**
	 * 遍历nickList得到所有被提及的好友的nick。
	 */
	public String getToFriends() {
		// For example, nickList ["a", "b"] gives " @a @b", which SendListener adds to the end of
		// the text.
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < nickList.size(); i++) {
			stringBuffer.append(" @").append(nickList.get(i));
		}
		return stringBuffer.toString();
	}

	/**
	 * Called when the status update succeeds; the toast and the redirect listener need the UI
	 * thread.
	 */
	@Override
	public void onComplete(String response) {
		((Activity) LoginModule.context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(LoginModule.context, "分享成功",
						Toast.LENGTH_SHORT).show();
				redirectListener.onComplete();
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		((Activity) LoginModule.context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(LoginModule.context, "分享失败",
						Toast.LENGTH_SHORT).show();
				redirectListener.onErro();
			}
		});
	}

	@Override
	public void onError(WeiboException e) {
		((Activity) LoginModule.context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(LoginModule.context, "分享失败",
						Toast.LENGTH_SHORT).show();
				redirectListener.onErro();
			}
		});
	}

	/**
	 * 从一个数组中剔除一个元素
	 */
	public void removeFromArray(String eleString, String[] checkArray) {
		// The slot is set to "" rather than removed, so the array keeps its length and
		// addElementToArray can fill that slot again.
		for (int i = 0; i < checkArray.length; i++) {
			if (eleString.equals(checkArray[i])) {
				checkArray[i] = "";
				break;
			}
		}
	}

	/**
	 * 把元素放入数组的第一个空位
	 */
	public void addElementToArray(String eleString, String[] checkArray) {
		// New per-page arrays start as null, and removed entries are "", so both count as free. If
		// no slot is free, nothing is stored.
		for (int i = 0; i < checkArray.length; i++) {
			if ("".equals(checkArray[i]) || checkArray[i] == null) {
				checkArray[i] = eleString;
				break;
			}
		}
	}

	/**
	 * Empties the cache, so check images are drawn again from the current bitmaps[].
	 */
	public void clearCheckBitmaps() {
		for (int i = 0; i < checkBitmaps.length; i++) {
			this.checkBitmaps[i] = null;
		}
	}

	/**
	 * Downloads the avatars at indices from..to into the shared bitmaps[], then counts itself as
	 * finished.
	 */
	class DownLoadThread extends Thread {
		private String[] urls = null;
		private int from = 0;
		private int to = 0;

		public DownLoadThread(String[] imgUrls, int startNum, int endNum) {
			this.urls = imgUrls;
			this.from = startNum;
			this.to = endNum;
		}

		public void run() {
			// The range is clamped to the URLs that exist. With 10 URLs, the thread for 8–11
			// fetches 8–9, and a thread starting at 12 fetches nothing but still counts itself.
			if (to > urls.length - 1) {
				to = urls.length - 1;
			}
			if (from <= urls.length - 1) {
				for (int i = from; i <= to; i++) {
					bitmaps[i] = CommonUtil.getBitmapFromUrl(urls[i]);
				}
			}
			// Counting happens even when the range was empty, so the waiting thread always sees
			// the target reached.
			synchronized (downloadLock) {
				downloadThreadRunTimes++;
				if (downloadThreadRunTimes == downloadThreadRunTimesAim) {
					downloadLock.notify();
				}
			}
		}
	}

	class FirstPageListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CommonProgressDialog.progressDialog.show();
			getFollowers(0);
		}
	}

	class LastPageListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CommonProgressDialog.progressDialog.show();
			// This gives the start of the last page of 12. For example, totalNum 30 gives 24, and
			// 24 gives 12.
			getFollowers((totalNum - 1) / 12 * 12);
		}
	}

	class NextPageListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CommonProgressDialog.progressDialog.show();
			// Uses the server's next_cursor as the next start offset.
			getFollowers(nextCursor);

		}
	}

	class PreviousPageListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CommonProgressDialog.progressDialog.show();
			// Goes back 12 and stops at 0; for example, 30 gives 18 and 12 gives 0.
			int cursor = (currentCursor - 12) > 0 ? (currentCursor - 12) : 0;
			getFollowers(cursor);
		}
	}

	class SendListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 获取EditText 的值。
			EditText mEdit = (EditText) view.findViewById(LoginModule.context
					.getResources()
					.getIdentifier("content", "id",
							CommonUtil.getPackageName()));
			String mText = mEdit.getText().toString();
			if (TextUtils.isEmpty(mText)) {
				Toast.makeText(LoginModule.context, "请输入内容!",
						Toast.LENGTH_LONG).show();
			} else {
				// Mentions are added before the length check, so the 140-character limit includes
				// them.
				mText = mText + getToFriends();
				if (mText.length() <= 140) {
					StatusesAPI mAPI = new StatusesAPI(ClassStore.accessToken);
					// Blocks further editing and closes the keyboard while the update is being
					// sent.
					mEdit.setInputType(InputType.TYPE_NULL);
					mEdit.clearFocus();
					InputMethodManager inputmanger = (InputMethodManager) LoginModule.context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(mEdit.getWindowToken(),
							0);
					mAPI.update(mText, "", "", FriendsLinksPage.this);
				} else {
					Toast.makeText(LoginModule.context, "分享内容超过140字",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	class BackBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			FriendsLinksPage.this.dismiss();
		}
	}

	/**
	 * Switches a tapped cell between picked and not picked, keeping the view, list row, nickList,
	 * count and the page's checkedMap array in step.
	 */
	class GridViewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Selections are kept per page, so this looks up the array stored for the page on
			// screen.
			checkedPerPage = checkedMap.get(currentCursor + "");
			if (CommonUtil.isStrInArray(pos + "", checkedMap.get(currentCursor + ""))) {
				list.get(pos).put("bitmap", bitmaps[pos]);
				// count covers all pages, so a pick on one page counts against the limit of five
				// everywhere.
				count--;
				nickList.remove(list.get(pos).get("nick"));
				removeFromArray(pos + "", checkedPerPage);
				ImageView mImageView = (ImageView) view.findViewById(LoginModule.context
						.getResources()
						.getIdentifier("tm_headPic", "id",
								CommonUtil.getPackageName()));
				mImageView.setImageBitmap(bitmaps[pos]);
			} else {
				if (count == 5) {
					Toast.makeText(LoginModule.context, "最多选择5位好友",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The first pick on a page that has no entry yet creates that page's array.
					if (checkedMap.get(currentCursor + "") == null) {
						checkedPerPage = new String[5];
						checkedMap.put(currentCursor + "", checkedPerPage);
					}
					// The checked image is built once per grid index and reused until
					// clearCheckBitmaps() clears the cache.
					if (checkBitmaps[pos] == null) {
						checkBitmaps[pos] = drawCheckStatus(new BitmapDrawable(
								bitmaps[pos]));
					}
					list.get(pos).put("bitmap", checkBitmaps[pos]);
					count++;
					nickList.add((String) list.get(pos).get("nick"));
					addElementToArray(pos + "", checkedPerPage);
					ImageView mImageView = (ImageView) view
							.findViewById(LoginModule.context
									.getResources()
									.getIdentifier("tm_headPic", "id",
											CommonUtil.getPackageName()));
					mImageView.setImageBitmap(checkBitmaps[pos]);
				}
			}
		}
	}

	/**
	 * Handles a follower page response. The callback thread fetches the avatars and waits for them
	 * before handing the page to the UI thread.
	 */
	class FollowersRequestListener implements RequestListener {
		// The page asked for; it becomes the current page only once it has loaded.
		private final int cursor;

		FollowersRequestListener(int cursor) {
			this.cursor = cursor;
		}

		@Override
		public void onComplete(final String response) {
			// An empty error_code means success; the URL array lines up by index with the nick and
			// uid arrays read later.
			final String error_code = CommonJson.doJson(response, "error_code");
			final String[] profile_image_url = CommonJson
					.getSubArrFromJson(response, "users",
							"profile_image_url");
			// The avatars are downloaded here, on the request's own thread, and the page is built
			// on the UI thread once they are in, so the screen never waits for the network.
			if ("".equals(error_code)) {
				int length = profile_image_url.length;
				// One page's downloads at a time: they share bitmaps and the counters.
				synchronized (bitmaps) {
					// Looks over the bitmaps left from the previous page before new downloads
					// overwrite them.
					for (int i = 0; i < 12; i++) {
						if (bitmaps[i] != null) {
							if (bitmaps[i].isRecycled()) {
								bitmaps[i].recycle();
							}
						}
					}
					// Reset before any thread starts, so no thread counts toward an earlier page.
					downloadThreadRunTimes = 0;
					// One thread per four avatars. For example, 6 URLs give 2 threads covering 0–3
					// and 4–7, and the second is clamped to 4–5. A length of 0 falls to 3 threads,
					// each of which finds nothing.
					if (length > 0 && length <= 4) {
						downloadThreadRunTimesAim = 1;
					} else if (4 < length && length <= 8) {
						downloadThreadRunTimesAim = 2;
					} else {
						downloadThreadRunTimesAim = 3;
					}
					// 每个线程下载4个头像
					for (int i = 0; i < downloadThreadRunTimesAim; i++) {
						new DownLoadThread(profile_image_url, i * 4, i * 4 + 3).start();
					}
					try {
						synchronized (downloadLock) {
							// This thread waits until every DownLoadThread has counted itself
							// in, so bitmaps[] is filled before the list is built. A loop rather
							// than a single wait guards against early wakeups.
							while (downloadThreadRunTimes < downloadThreadRunTimesAim) {
								downloadLock.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if ("".equals(error_code)) {
						// An empty error_code is taken as success. Any other value leaves the
						// current page and list as they are, and says the load failed.
						currentCursor = cursor;
						totalNum = CommonJson.doJsonInt(response, "total_number");
						nextCursor = CommonJson.doJsonInt(response, "next_cursor");
						list = new ArrayList<Map<String, Object>>();
						String[] nick = getNick(response, "users", "screen_name",
								"id");
						String[] uid = CommonJson.getSubArrFromJson(response,
								"users", "id");
						// Each follower gets a row; positions recorded as picked for this page
						// show the check image and have their nick added to nickList.
						for (int i = 0; i < profile_image_url.length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("uid", uid[i]);
							map.put("nick", nick[i]);
							clearCheckBitmaps();
							if (CommonUtil.isStrInArray("" + i,
									checkedMap.get("" + currentCursor))) {
								// Removing before adding keeps a nick from appearing twice in
								// nickList when a page is loaded again.
								nickList.remove(nick[i]);
								nickList.add(nick[i]);
								checkBitmaps[i] = drawCheckStatus(new BitmapDrawable(
										bitmaps[i]));
								map.put("bitmap", checkBitmaps[i]);
							} else {
								map.put("bitmap", bitmaps[i]);
							}
							list.add(map);
						}
						// Builds the adapter from the new list and closes the progress dialog.
						addAdapter(view);
					} else {
						onError(null);
					}
				}
			});
		}

		@Override
		public void onIOException(IOException e) {
			// An IO failure is reported the same way as an API error.
			onError(null);
		}

		/**
		 * A page that can't be loaded closes the progress dialog and says so; the grid keeps
		 * the page it shows.
		 */
		@Override
		public void onError(WeiboException e) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (CommonProgressDialog.progressDialog.isShowing()) {
						CommonProgressDialog.progressDialog.dismiss();
					}
					Toast.makeText(LoginModule.context, "网络异常，请检查您的网络",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
