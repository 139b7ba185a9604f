/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's notice screens.
 */
package server;

public class NoticeRoutes {
    private final Store store;

    NoticeRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
    }
}
