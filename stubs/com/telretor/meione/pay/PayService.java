/*
 * Stand-in for the payment (billing) service an order is paid through, which cannot be had.
 * It takes no money, so every payment answers unpaid. Only a test may mark an order paid, by
 * its own call to setPaidForTest; nothing in the app calls that method.
 */
package com.telretor.meione.pay;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PayService {

	private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

	/** Pays the order; true only when the order is paid. */
	public static boolean pay(String orderId, float amount) {
		return paid.contains(orderId);
	}

	/** TEST ONLY: later payments of orderId answer paid. */
	public static void setPaidForTest(String orderId) {
		paid.add(orderId);
	}
}
