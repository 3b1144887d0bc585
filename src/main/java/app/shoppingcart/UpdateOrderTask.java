package app.shoppingcart;

import com.android.vivino.jsonModels.PurchaseOrder;

import java.util.ArrayList;

/** Puts a newer copy of an order in the list in place of the one with its id. */
public class UpdateOrderTask implements Runnable {

    private final OrderListFragment fragment;
    private final PurchaseOrder order;

    public UpdateOrderTask(OrderListFragment fragment, PurchaseOrder order) {
        this.fragment = fragment;
        this.order = order;
    }

    @Override
    public void run() {
        ArrayList<PurchaseOrder> orders = fragment.orderList.orders;
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).id == order.id) {
                orders.set(i, order);
                fragment.orderList.notifyItemChanged(i);
            }
        }
    }
}
