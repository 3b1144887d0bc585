/*
 * Gives checkout figures to CheckoutFragment through its Summary interface. It reads from the
 * cart, and for coupon and tax figures it reads from the purchase order when one is present. Each
 * item lookup wraps a CartItemBackend in an anonymous CheckoutFragment.Item that reads through to
 * it.
 */
package app.location;

import android.text.TextUtils;

import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.jsonModels.PurchaseOrderFull;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Helper class to collect data from Cart and PurchaseOrderFull data.
 */
public class CheckoutSummary implements CheckoutFragment.Summary {

    public final CartBackend cart;
    public final PurchaseOrderFull purchaseOrder;

    /**
     * The checkoutFragment argument is not stored.
     */
    public CheckoutSummary(CheckoutFragment checkoutFragment, CartBackend cart, PurchaseOrderFull purchaseOrderFull) {
        this.cart = cart;
        this.purchaseOrder = purchaseOrderFull;
    }

    @Override
    public String getInvalidMessage() {
        return cart.invalid_message;
    }


    @Override
    public BigDecimal getIcePackAmount() {
        // Null when the cart has no ice pack; zero when there is an ice pack but no amount is set.
        return cart.ice_pack ? cart.ice_pack_amount != null ? cart.ice_pack_amount : BigDecimal.ZERO : null;
    }

    @Override
    public BigDecimal getCouponDiscount() {
        BigDecimal total;
        if (isTaxIncluded()) {
            // With tax included, the discount is the sum plus its tax; a sum of 10 and a tax of 2
            // gives 12.
            total = BigDecimal.valueOf(purchaseOrder.coupon_discount_sum + purchaseOrder.coupon_discount_tax);
        } else if (purchaseOrder != null) {
            // An order is present but tax is not included, so the discount sum alone is used.
            total = BigDecimal.valueOf(purchaseOrder.coupon_discount_sum);
        } else {
            // With no purchase order, the cart's own coupon subtotal is used.
            total = cart.coupon_discount.subtotal_amount;
        }
        return total;
    }

    @Override
    public boolean isTaxIncluded() {
        // False whenever there is no purchase order, which sends getCouponDiscount to its
        // order-only or cart branches.
        return purchaseOrder != null && purchaseOrder.items_tax_included;
    }

    @Override
    public boolean hasItems() {
        return cart.items != null && !cart.items.isEmpty();
    }

    @Override
    public BigDecimal getTaxAmount() {
        // Order tax is item tax plus shipping tax minus the coupon's tax share, for example 8 + 2
        // - 1 = 9. With no order, the cart's tax_amount is used.
        return purchaseOrder != null ? BigDecimal.valueOf(purchaseOrder.items_tax_sum + purchaseOrder.shipping_tax - purchaseOrder.coupon_discount_tax) : cart.tax_amount;
    }

    @Override
    public boolean hasCoupon() {
        return cart.coupon_discount != null && !TextUtils.isEmpty(cart.coupon_discount.code);
    }

    @Override
    public boolean checkCart() {
        // Eligibility is decided by CartManager.isEligible on the cart.
        return CartManager.isEligible(cart);
    }

    @Override
    public BigDecimal getCouponShippingDiscount() {
        return cart.coupon_discount.shipping_amount;
    }

    @Override
    public String getShippingMessage() {
        return cart.shipping_message;
    }

    @Override
    public String getMerchantDescription() {
        // An empty description is returned as null, the same as a missing merchant.
        return cart.merchant != null && !TextUtils.isEmpty(cart.merchant.getDescription()) ? cart.merchant.getDescription() : null;
    }

    @Override
    public PurchaseOrder getPurchaseOrder() {
        return null;
    }

    @Override
    public int getSize() {
        // Counts every cart item, valid or not, unlike CartAdapter's row count.
        return cart.items.size();
    }

    @Override
    public BigDecimal getTotalAmount() {
        return cart.total_amount;
    }

    @Override
    public BigDecimal getShippingAmount() {
        return cart.shipping_amount;
    }

    @Override
    public boolean isValid() {
        return cart.valid;
    }

    @Override
    public CheckoutFragment.Item getItem(int itemIndex) {
        // The item object is captured once, so the returned view follows changes to that object
        // but not later changes to which item sits at this index.
        final CartItemBackend item = cart.items.get(itemIndex);
        return new CheckoutFragment.Item() {
            @Override
            public BigDecimal getSubtotalAmount() {
                return item.subtotal_amount;
            }

            @Override
            public BigDecimal getDiscountFromTotal() {
                CheckoutPrice price = item.price;
                if (price != null && price.discount_from_price != null) {
                    // Per-bottle discount_from_price times bottle count, for example 20.0 × 3 =
                    // 60.0. The from-price is taken from its decimal string form to keep it exact.
                    return new BigDecimal(price.discount_from_price.toString())
                            .multiply(BigDecimal.valueOf(item.bottle_count));
                }
                return null;
            }

            @Override
            public int getBottleCount() {
                return item.bottle_count;
            }

            @Override
            public boolean isDiscounted() {
                CheckoutPrice price = item.price;
                // Discounted only when the from-price exceeds the current amount; for 25.0 against
                // 20.0 the difference of 5.0 is above zero. Here the from-price goes through
                // floatValue, unlike getDiscountFromTotal.
                return price != null && price.discount_from_price != null
                        && BigDecimal.valueOf(price.discount_from_price.floatValue())
                        .subtract(BigDecimal.valueOf(item.price.amount)).compareTo(BigDecimal.ZERO) > 0;
            }

            @Override
            public Currency getCurrency() {
                CheckoutPrice price = item.price;
                // Null when the item has no price.
                return price != null ? price.currency : null;
            }

            @Override
            public VintageBackend getVintage() {
                return item.vintage;
            }

            @Override
            public boolean isValid() {
                return item.valid;
            }
        };
    }

    @Override
    public Currency getCurrency() {
        return cart.currency;
    }

    @Override
    public String getShippingCountry() {
        return cart.shipping_country;
    }
}
