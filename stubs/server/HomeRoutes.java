/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's home screens.
 */
package server;

public class HomeRoutes {
    private final Store store;

    HomeRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
    }
}
