package standin;

/** The stand-in backend's endpoints for new and used cars, car orders, the shop and the stores (gaps/cars-shop-stores.md section 5). */
final class ShopApi {
    private ShopApi() {}

    static void register(Backend b) {
    }
}
