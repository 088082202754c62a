// Stand-in for the application server (not part of the plug-in): a web application's session configuration.
package jeus.sessionmanager.servlet.spi.session.config;

import jeus.sessionmanager.stickyrouter.StickyRouter;

public interface ServletContextConfig {
    StickyRouter getStickyRouter();
}
