package standin;

/** The stand-in backend's endpoints for repair records, bookings, shop orders and rescue (gaps/repair.md section 5). */
final class RepairApi {
    private RepairApi() {}

    static void register(Backend b) {
    }
}
