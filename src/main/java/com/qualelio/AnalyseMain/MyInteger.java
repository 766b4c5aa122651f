/*
 * Holds one int that callers can read, replace or reduce in place, so a method can hand a changed
 * count back through its argument.
 */
package com.qualelio.AnalyseMain;

/**
 * Mutable int holder, used for the out-parameters of the packing code.
 */
class MyInteger
{
	private int value;

	MyInteger(int value)
	{
		this.value = value;
	}

	int intValue()
	{
		return value;
	}

	void setValue(int value)
	{
		this.value = value;
	}

	/**
	 * Subtracts n from the held value.
	 */
	void deleteValue(int n)
	{
		// There is no range check; an int that goes below its minimum wraps around as Java int
		// arithmetic does.
		value -= n;
	}
}
