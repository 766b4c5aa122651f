/*
 * Checks how CommonLayout scales design sizes to the screen. Percentage maps a design width
 * against 960 and a height against 606.72, and creating a CommonLayout fixes static dHeight and
 * dWidth from the activity's screen. commonLayout and commonImageLayout then turn design sizes and
 * margins into RelativeLayout params with rules, so the scaled tests must construct the layout
 * first.
 */
package com.qualelio.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CommonLayoutTest {

	@Test
	public void percentagesOfThe960Design() {
		assertEquals(0.5f, Percentage.getWidthPercent(480), 1e-6);
		// 480/960 = 0.5 and 606.72/606.72 = 1, so the design canvas is 960 by 606.72.
		assertEquals(1f, Percentage.getHeightPercent(606.72f), 1e-6);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-mdpi")
	public void largeScreenUsesThreeQuartersOfTheHeight() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CommonLayout layout = new CommonLayout(activity);
		// An 800 dp high screen uses three quarters of it, 600. Width keeps the design ratio: 600
		// × 960 / 606.72 ≈ 949.4, truncated to 949.
		assertEquals(600, CommonLayout.dHeight);
		assertEquals(949, CommonLayout.dWidth);

		View view = new View(activity);
		layout.commonLayout(view, 480, 303.4f, 96, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT, -2, RelativeLayout.BELOW, 7);
		LayoutParams p = (LayoutParams) view.getLayoutParams();
		// 480/960 × 949 = 474.5 becomes 474, 303.4 is half of 606.72 so it becomes 300, and the 96
		// margin becomes 94.9, truncated to 94.
		assertEquals(474, p.width);
		assertEquals(300, p.height);
		assertEquals(94, p.leftMargin);
		// The asserts show BELOW anchored to view 7 and CENTER_IN_PARENT set as a plain TRUE rule.
		assertEquals(7, p.getRules()[RelativeLayout.BELOW]);
		assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.CENTER_IN_PARENT]);

		layout.commonImageLayout(view, 164, 56, 0, 0, 0, 0, -1, -2, -3, -4);
		p = (LayoutParams) view.getLayoutParams();
		// 164 scales to about 162.1 and 56 to about 55.4, both truncated.
		assertEquals(162, p.width);
		assertEquals(55, p.height);

		layout.commonLayout(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, -1, -2, -3, -4);
		// MATCH_PARENT and WRAP_CONTENT pass through unscaled.
		assertEquals(LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
		assertEquals(LayoutParams.WRAP_CONTENT, view.getLayoutParams().height);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi")
	public void smallScreenUsesTheWholeHeight() {
		new CommonLayout(Robolectric.buildActivity(Activity.class).setup().get());
		// Here the full 480 dp is used, and 480 × 960 / 606.72 ≈ 759.5 becomes 759.
		assertEquals(480, CommonLayout.dHeight);
		assertEquals(759, CommonLayout.dWidth);
	}
}
