/*
 * Maps the numeric purchase state of store purchase data onto an enum whose declaration order
 * gives each constant its number.
 */
package com.telvarel;

/**
 * Constants of the store purchase data.
 */
public class Consts {

	/**
	 * State of a purchase, as the "purchaseState" number of the purchase data gives it: 0 purchased,
	 * 1 canceled, 2 refunded.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		/** The state of that number, or null for a number with no state. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			// Out-of-range numbers such as -1 or 3 give null instead of throwing.
			return index >= 0 && index < values.length ? values[index] : null;
		}
	}
}
