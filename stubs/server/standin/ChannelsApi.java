package standin;

/** The stand-in backend's endpoints for advisers, complaints, gifts, home, insurance, lease, activities, albums (gaps/channels-a.md section 5). */
final class ChannelsApi {
    private ChannelsApi() {}

    static void register(Backend b) {
    }
}
