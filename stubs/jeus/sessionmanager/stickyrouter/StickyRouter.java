// Stand-in for the application server (not part of the plug-in): routes a session to a server by the routing id that ends its external id ("<internal id>.<routing id>").
package jeus.sessionmanager.stickyrouter;

public class StickyRouter {
    private static final char SEPARATOR = '.';

    private final String routingId;

    public StickyRouter(String routingId) {
        this.routingId = routingId;
    }

    public String getExternalId(String internalId) {
        return internalId + SEPARATOR + routingId;
    }

    /** The internal id of an external one. */
    public String strip(String externalId) {
        int separator = externalId.lastIndexOf(SEPARATOR);
        return separator < 0 ? externalId : externalId.substring(0, separator);
    }

    /** Whether the external id routes to this server. */
    public boolean isRoutingIdMatched(String externalId) {
        int separator = externalId.lastIndexOf(SEPARATOR);
        return separator >= 0 && externalId.substring(separator + 1).equals(routingId);
    }
}
