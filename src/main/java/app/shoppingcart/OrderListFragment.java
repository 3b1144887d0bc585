/*
 * Lists the purchase orders passed in the arguments, one row each, with number, date and status.
 * newInstance serializes the list into the arguments, and onCreateView reads it back into
 * OrderAdapter. OrderAdapter is an inner class so it can use the fragment's strings, context and
 * recycler. showOrderId marks one row as selected by its id and scrolls to it.
 */
package app.shoppingcart;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.jsonModels.PurchaseOrder;
import com.soltator.android.R;

import java.util.ArrayList;

/** The user's purchase orders, newest as the backend lists them, one row each. */
public class OrderListFragment extends Fragment {

    public RecyclerView recyclerView;
    public OrderAdapter orderList;

    /**
     * The list is stored as a Serializable, so its orders must be serializable for the arguments
     * to be saved.
     */
    public static OrderListFragment newInstance(ArrayList<PurchaseOrder> orders) {
        Bundle args = new Bundle();
        args.putSerializable("orders", orders);
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the RecyclerView itself, which is why it is cast and then
        // returned as the fragment's view.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_order_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        orderList = new OrderAdapter((ArrayList<PurchaseOrder>) getArguments().getSerializable("orders"));
        recyclerView.setAdapter(orderList);
        return recyclerView;
    }

    /** Rows of orders; one order can be marked, and is scrolled to. */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

        public final ArrayList<PurchaseOrder> orders;
        /**
         * -1 means no row is marked until showOrderId is called.
         */
        public long shownOrderId = -1;

        OrderAdapter(ArrayList<PurchaseOrder> orders) {
            this.orders = orders;
        }

        /** Marks the order of this id and scrolls to it; an id the list lacks marks nothing. */
        public void showOrderId(String orderId) {
            // An id that is not numeric throws NumberFormatException before anything changes.
            shownOrderId = Long.parseLong(orderId);
            notifyDataSetChanged();
            for (int i = 0; i < orders.size(); i++) {
                // The loop does not stop at a match, so if ids repeat, the last matching row is
                // the one scrolled to.
                if (orders.get(i).id == shownOrderId) recyclerView.scrollToPosition(i);
            }
        }

        @Override
        public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false));
        }

        @Override
        public void onBindViewHolder(OrderHolder holder, int position) {
            PurchaseOrder order = orders.get(position);
            holder.number.setText(getString(R.string.order_number, order.id));
            // A missing date or status leaves that text empty; dates use the device's date format.
            holder.date.setText(order.created_at == null ? null : DateFormat.getDateFormat(getContext()).format(order.created_at));
            holder.status.setText(order.status == null ? null : order.status.name());
            // The selected state is set on every bind, so a recycled row drops a mark left over
            // from another order.
            holder.itemView.setSelected(order.id == shownOrderId);
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        class OrderHolder extends RecyclerView.ViewHolder {
            final TextView number;
            final TextView date;
            final TextView status;

            OrderHolder(View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.order_number);
                date = itemView.findViewById(R.id.order_date);
                status = itemView.findViewById(R.id.order_status);
            }
        }
    }
}
