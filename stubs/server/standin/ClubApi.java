package standin;

/** The stand-in backend's endpoints for car clubs, topics, articles and car friends (gaps/carclub.md section 5c). */
final class ClubApi {
    private ClubApi() {}

    static void register(Backend b) {
    }
}
