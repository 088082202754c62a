// Stand-in for the application server (not part of the plug-in): a short example that plays the server's
// part. It sets the running configuration, finds the provider with ServiceLoader, makes and starts the
// DISTRIBUTED manager of one scope, and serves requests read from standard input, one a line.
package example.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.sessioncluster.SessionClusterDescriptor;
import jeus.sessionmanager.servlet.spi.LifeCycle;
import jeus.sessionmanager.servlet.spi.WebSessionManager;
import jeus.sessionmanager.servlet.spi.WebSessionManagerServiceProvider;
import jeus.sessionmanager.servlet.spi.factory.WebSessionManagerFactory;
import jeus.sessionmanager.servlet.spi.session.WebSession;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;
import jeus.sessionmanager.stickyrouter.StickyRouter;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.PropertyType;
import jeus.xml.binding.jeusDD.SessionClusterType;

public final class ExampleHost {
    private static final String USAGE = "usage: new | set ID NAME VALUE | remove ID NAME | get ID | timeout ID SECONDS"
            + " | changeid ID | invalidate ID | quit";

    private ExampleHost() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: ExampleHost SERVER CLUSTER SCOPE [key=value ...]");
            System.exit(2);
        }
        String scope = args[2];
        configure(args[0], args[1], Arrays.copyOfRange(args, 3, args.length));

        WebSessionManagerServiceProvider provider = ServiceLoader.load(WebSessionManagerServiceProvider.class).iterator().next();
        ServletContextConfig config = provider.createServletContextConfig(new StickyRouter(args[0]), null, Collections.emptyList());
        WebSessionManagerFactory factory = provider.createSessionManagerFactory();
        WebSessionManager manager = factory.createWebSessionManager(scope, config, WebSessionManagerFactory.SessionManagerType.DISTRIBUTED);
        ((LifeCycle) manager).start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (!line.trim().isEmpty()) {
                System.out.println(answer(manager, config, line.trim().split("\\s+", 4)));
            }
        }
        factory.destroySessionManager(scope);
    }

    /** This server's name, its cluster, and a session cluster (neither domain-wide nor scope-specific) with the properties. */
    public static void configure(String serverName, String clusterName, String... properties) {
        System.setProperty(JeusEnvironment.SERVER_NAME_PROPERTY, serverName);
        JEUSConfigurationRoot root = JEUSConfigurationRoot.getInstance();
        root.setRuntimeServerDescriptor(new JEUSServerDescriptor(new ClusterType(clusterName)));
        root.setRuntimeDomainDescriptor(new JEUSDomainDescriptor(
                new SessionClusterDescriptor(sessionCluster(properties), false, Collections.emptyMap())));
    }

    /** A session cluster with properties given as key=value. */
    public static SessionClusterType sessionCluster(String... properties) {
        SessionClusterType sessionCluster = new SessionClusterType();
        sessionCluster.setProperties(new SessionClusterType.Properties());
        for (String property : properties) {
            String[] keyValue = property.split("=", 2);
            if (keyValue.length < 2) {
                throw new IllegalArgumentException("not key=value: " + property);
            }
            sessionCluster.getProperties().getProperty().add(new PropertyType(keyValue[0], keyValue[1]));
        }
        return sessionCluster;
    }

    /** The words of a request with this command, or -1 for an unknown command. */
    private static int wordsNeeded(String command) {
        switch (command) {
            case "set":
                return 4;
            case "remove":
            case "timeout":
                return 3;
            case "get":
            case "changeid":
            case "invalidate":
                return 2;
            default:
                return -1;
        }
    }

    /** One request; each that finds its session ends with the manager's update of it. */
    static String answer(WebSessionManager manager, ServletContextConfig config, String[] words) {
        StickyRouter router = config.getStickyRouter();
        if (words[0].equals("new")) {
            WebSession session = manager.createSession(config);
            manager.updateSession(session);
            return router.getExternalId(session.getInternalId());
        }
        int needed = wordsNeeded(words[0]);
        if (needed < 0 || words.length < needed) {
            return USAGE;
        }
        WebSession session = manager.getSession(words[1]);
        if (session == null) {
            return "no session";
        }
        String answer = "ok";
        switch (words[0]) {
            case "set":
                session.setAttribute(words[2], words[3]);
                break;
            case "remove":
                session.removeAttribute(words[2]);
                break;
            case "get":
                Map<String, Object> attributes = new TreeMap<>();
                for (String name : Collections.list(session.getAttributeNames())) {
                    attributes.put(name, session.getAttribute(name));
                }
                answer = attributes.toString();
                break;
            case "timeout":
                try {
                    session.setMaxInactiveInterval(Integer.parseInt(words[2]));
                } catch (NumberFormatException e) {
                    answer = USAGE;
                }
                break;
            case "changeid":
                answer = router.getExternalId(manager.changeSessionId(session));
                break;
            default: // invalidate
                manager.destroySession(session);
        }
        manager.updateSession(session);
        return answer;
    }
}
