package standin;

/** The stand-in backend's endpoints for the shared jobs: share results, call-backs, pushes (gaps/main-and-shared.md section 5). */
final class SharedApi {
    private SharedApi() {}

    static void register(Backend b) {
    }
}
