/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's product screens.
 */
package server;

public class ProductRoutes {
    private final Store store;

    ProductRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
    }
}
