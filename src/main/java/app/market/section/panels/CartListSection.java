/*
 * Cart item band with no extra vintages: vintageIds and itemAction are passed as null, so
 * visibleCount equals the cart item count and only cart items are bound.
 */
package app.market.section.panels;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vivino.restmanager.vivinomodels.CartBackend;

import app.filter.ui.QuantityPickerDialog;
import app.location.CartHelper;

public class CartListSection extends CartItemsSection {

    public CartListSection(h.x.a.a bandContext, AppCompatActivity activity, CartBackend cart, androidx.fragment.app.FragmentManager fragmentManager,
                           CartHelper cartHelper, QuantityPickerDialog.PickerListener listener) {
        super(bandContext, activity, cart, fragmentManager, cartHelper, listener, null, null);
    }

}
