// Stand-in for the app's backend server, written for this project: a subscription renewal that
// waits for payment. The server records it unpaid and never marks it paid itself; only the billing
// side (in this project: a test) may set `paid`. A paid renewal is applied when the user's data is
// next read.
package backend;

public class Renewal {
    public final String id;
    public final String userId;
    public final String packageId;
    public final String durationId;
    public final String startingDate;   // yyyy-MM-dd
    public final int countDay;
    public final String couponCode;
    public final double price;          // duration price before coupon and wallet
    public final double discount;       // coupon discount
    public final double walletUsed;     // taken from the wallet when applied
    public final double amountDue;      // left to pay on the payment page

    public volatile boolean paid;
    volatile boolean applied;

    Renewal(String id, String userId, String packageId, String durationId, String startingDate,
            int countDay, String couponCode, double price, double discount, double walletUsed) {
        this.id = id;
        this.userId = userId;
        this.packageId = packageId;
        this.durationId = durationId;
        this.startingDate = startingDate;
        this.countDay = countDay;
        this.couponCode = couponCode;
        this.price = price;
        this.discount = discount;
        this.walletUsed = walletUsed;
        this.amountDue = Math.max(0, price - discount - walletUsed);
    }

    public boolean isApplied() {
        return applied;
    }
}
