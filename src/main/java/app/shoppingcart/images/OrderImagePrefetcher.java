package app.shoppingcart.images;

import com.android.vivino.jsonModels.PurchaseOrder;

import java.util.ArrayList;

/**
 * Fetches the pictures order rows show before the list appears. The backend's orders carry no
 * picture yet, so there is nothing to fetch and the list is shown at once.
 */
public class OrderImagePrefetcher {

    public static void prefetch(ArrayList<PurchaseOrder> orders, Runnable onDone) {
        onDone.run();
    }

    public static void prefetch(ArrayList<PurchaseOrder> orders) {
    }
}
