// Stand-in for the application server (not part of the plug-in): the domain's configuration.
package jeus.descriptor;

import jeus.descriptor.sessioncluster.SessionClusterDescriptor;

public class JEUSDomainDescriptor {
    private final SessionClusterDescriptor sessionClusterDescriptor;

    public JEUSDomainDescriptor(SessionClusterDescriptor sessionClusterDescriptor) {
        this.sessionClusterDescriptor = sessionClusterDescriptor;
    }

    public SessionClusterDescriptor getSessionClusterDescriptor() {
        return sessionClusterDescriptor;
    }
}
