// Stand-in for the billing service: it takes no payment, so every purchase answers unpaid.
package billing;

public class Billing {
	/** Only tests, in this package, set a payment as taken. */
	static boolean paid = false;

	public static boolean pay(String amount, String currency) {
		return paid;
	}
}
