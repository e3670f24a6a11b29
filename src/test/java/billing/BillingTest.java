/*
 * Checks that buying credit reaches the server only after Billing reports payment; it sits in
 * package billing so it can set the package-private Billing.paid.
 */
package billing;

import static org.junit.Assert.assertEquals;

import com.elviza.AccountActivity;
import com.elviza.AppTest;
import com.elviza.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	@Before
	public void startServer() throws Exception {
		AppTest.startServer();
	}

	@After
	public void unpaid() {
		// Resets payment so no later test buys with it.
		Billing.paid = false;
	}

	@AfterClass
	public static void stopServer() {
		AppTest.stopServer();
	}

	@Test
	public void buyCreditOnlyWhenPaid() throws Exception {
		AccountActivity activity = AppTest.show(AppTest.logIn(), R.id.menu_credit);
		activity.findViewById(R.id.buy10credit).performClick();
		assertEquals(AppTest.string(R.string.buy_unpaid), AppTest.toast());

		Billing.paid = true;
		activity.findViewById(R.id.buy10credit).performClick();
		// buy10credit adds 10 to the new account's 2, so the credit fragment shows 12 once the add
		// answer is handled.
		AppTest.await(() -> "12".equals(AppTest.text(activity, R.id.lb_availableCreditNew)));
		assertEquals(AppTest.string(R.string.menu_credit) + ": 12",
				AppTest.text(activity, R.id.menu_credit));
	}
}
