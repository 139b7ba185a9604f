/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's chat screens.
 */
package server;

public class ChatRoutes {
    private final Store store;

    ChatRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
    }
}
