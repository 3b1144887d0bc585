package app.shoppingcart;

/** The host of {@link ShoppingCartsOverviewFragment}: told when no cart is left to show. */
public interface CartsOverviewListener {
    void onCartsEmpty();
}
