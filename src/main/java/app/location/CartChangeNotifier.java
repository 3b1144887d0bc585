/*
 * Makes a CartAdapter redraw every row when run.
 */
package app.location;

public class CartChangeNotifier implements CartItemCallback {
    public final CartAdapter adapter;

    public CartChangeNotifier(CartAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
