/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's setting screens.
 */
package server;

public class SettingRoutes {
    private final Store store;

    SettingRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
    }
}
