/*
 * Plain holder whose constructor copies its five arguments unchanged into public fields. Nothing
 * ties actualPrice to originPrice or keeps the shell counts non-negative.
 */
package com.qualelio.molevillage;

/**
 * One product in the shape nativeOnProductDataChanged receives; the engine reads the fields.
 */
public class TinyProduct {
	public TinyProduct(int id, double actualPrice, double originPrice, int baseShellCount, int giftShellCount){
		this.id = id;
		this.actualPrice = actualPrice;
		this.originPrice = originPrice;
		this.baseShellCount = baseShellCount;
		this.giftShellCount = giftShellCount;
	}

	public int id;
	public double actualPrice;
	public double originPrice;
	public int baseShellCount;
	public int giftShellCount;
}
