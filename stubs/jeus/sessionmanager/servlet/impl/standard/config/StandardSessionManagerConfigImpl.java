// Stand-in for the application server (not part of the plug-in): the standard manager's configuration.
package jeus.sessionmanager.servlet.impl.standard.config;

import jeus.sessionmanager.servlet.config.SessionManagerConfig;

public class StandardSessionManagerConfigImpl implements SessionManagerConfig {
    public StandardSessionManagerConfigImpl() {
    }
}
