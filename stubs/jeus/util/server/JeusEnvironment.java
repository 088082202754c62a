// Stand-in for the application server (not part of the plug-in): this server's name, set by the host as a system property.
package jeus.util.server;

public final class JeusEnvironment {
    public static final String SERVER_NAME_PROPERTY = "jeus.server.name";

    private JeusEnvironment() {
    }

    public static String getCurrentServerName() {
        return System.getProperty(SERVER_NAME_PROPERTY);
    }
}
