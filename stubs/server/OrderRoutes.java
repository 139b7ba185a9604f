/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's order screens.
 */
package server;

public class OrderRoutes {
    private final Store store;

    OrderRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
    }
}
