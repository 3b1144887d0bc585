/*
 * Fills the checkout layout from a Summary. bind clears the item container and adds one text line
 * per valid item. It then fills the shipping, ice pack, coupon, tax and total rows through text(),
 * and the message row last. Each row hides when its amount is null, and every amount uses the
 * summary's currency. bind reads getView(), so it works only while the fragment's view exists,
 * after onCreateView.
 */
package app.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.views.TextUtils;
import com.soltator.android.R;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * The totals of an order about to be placed (or just placed): a line per item, shipping, ice
 * pack, coupon, tax and total, and the cart's message when it cannot be bought.
 */
public class CheckoutFragment extends Fragment {

    /** The figures of an order. */
    public interface Summary {
        String getInvalidMessage();

        BigDecimal getIcePackAmount();

        BigDecimal getCouponDiscount();

        boolean isTaxIncluded();

        boolean hasItems();

        BigDecimal getTaxAmount();

        boolean hasCoupon();

        boolean checkCart();

        BigDecimal getCouponShippingDiscount();

        String getShippingMessage();

        String getMerchantDescription();

        PurchaseOrder getPurchaseOrder();

        int getSize();

        BigDecimal getTotalAmount();

        BigDecimal getShippingAmount();

        boolean isValid();

        Item getItem(int index);

        Currency getCurrency();

        String getShippingCountry();
    }

    /** One line of an order. */
    public interface Item {
        BigDecimal getSubtotalAmount();

        BigDecimal getDiscountFromTotal();

        int getBottleCount();

        boolean isDiscounted();

        Currency getCurrency();

        VintageBackend getVintage();

        boolean isValid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout, container, false);
    }

    public void bind(Summary summary) {
        View root = getView();
        LinearLayout items = root.findViewById(R.id.checkout_items);
        // Without this, each bind would add its item lines under those of the previous bind.
        items.removeAllViews();
        for (int i = 0; summary.hasItems() && i < summary.getSize(); i++) {
            Item item = summary.getItem(i);
            // Invalid items get no line, but the rows below come from the summary itself, not from
            // these lines. So three items with the second invalid show two lines and an unchanged
            // total.
            if (!item.isValid()) continue;
            TextView line = new TextView(getContext());
            // The args are, in order, bottle count, display name and subtotal; the price uses the
            // summary's currency, not the item's own getCurrency().
            line.setText(getString(R.string.checkout_item, item.getBottleCount(), VintageHelper.getBackendDisplayName(item.getVintage()),
                    price(item.getSubtotalAmount(), summary.getCurrency())));
            items.addView(line);
        }
        text(R.string.checkout_shipping, summary.getShippingAmount(), summary, R.id.checkout_shipping);
        text(R.string.checkout_ice_pack_amount, summary.getIcePackAmount(), summary, R.id.checkout_ice_pack);
        // The coupon row shows only when hasCoupon() is true; otherwise the null amount hides it,
        // whatever getCouponDiscount() holds.
        text(R.string.checkout_coupon, summary.hasCoupon() ? summary.getCouponDiscount() : null, summary, R.id.checkout_coupon);
        text(R.string.checkout_tax, summary.getTaxAmount(), summary, R.id.checkout_tax);
        text(R.string.checkout_total, summary.getTotalAmount(), summary, R.id.checkout_total);
        TextView message = root.findViewById(R.id.checkout_message);
        // An invalid summary shows its invalid message and a valid one its shipping message; a
        // null text hides the row.
        String text = !summary.isValid() ? summary.getInvalidMessage() : summary.getShippingMessage();
        message.setText(text);
        message.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    private void text(int format, BigDecimal amount, Summary summary, int id) {
        TextView view = getView().findViewById(id);
        // Null hides the row and leaves its old text in place; zero still shows, so a tax of 0
        // prints a formatted zero.
        view.setVisibility(amount != null ? View.VISIBLE : View.GONE);
        if (amount != null) view.setText(getString(format, price(amount, summary.getCurrency())));
    }

    private static String price(BigDecimal amount, Currency currency) {
        // A null amount can come here only from an item subtotal, and it is formatted as 0.
        return TextUtils.avgPriceFormatterWithZeroes(amount == null ? 0 : amount.doubleValue(), currency, MainApplication.locale);
    }
}
