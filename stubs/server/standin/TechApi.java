package standin;

/** The stand-in backend's endpoints for technician Q&A and paid services (gaps/carclub.md sections 5a and 5b). */
final class TechApi {
    private TechApi() {}

    static void register(Backend b) {
    }
}
