package standin;

/** The stand-in backend's endpoints for the personal centre: profile, vehicles, car types, wallet, score, reminders (gaps/user.md section 5). */
final class UserApi {
    private UserApi() {}

    static void register(Backend b) {
    }
}
