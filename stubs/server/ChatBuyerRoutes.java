/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's chat screens for pictures, orders,
 * products, transfer, quick replies, buyers and groups.
 */
package server;

public class ChatBuyerRoutes {
    private final Store store;

    ChatBuyerRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
    }
}
