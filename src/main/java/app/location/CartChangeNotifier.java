package app.location;

public class CartChangeNotifier implements OnCartChangedListener {
    public final CartAdapter adapter;

    public CartChangeNotifier(CartAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCartChanged() {
        // No position arrives with the change, so the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }
}
