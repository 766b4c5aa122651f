/* Stand-in for the Weibo Android SDK's authorization callback (com.weibo.android.WeiboAuthListener). */
package com.weibo.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
