/*
 * Turns design pixels into fractions: 480 wide gives 0.5, and 303.36 high gives 0.5 of 606.72.
 */
package com.qualelio.common;

/**
 * 排版比例:设计稿宽960,高 960*0.632(CommonLayout 的宽高比)
 */
public class Percentage {

	public static float getWidthPercent(float v) {
		return v / 960f;
	}

	public static float getHeightPercent(float v) {
		return v / (960f * 0.632f);
	}
}
