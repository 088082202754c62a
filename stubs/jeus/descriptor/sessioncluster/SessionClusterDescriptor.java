// Stand-in for the application server (not part of the plug-in): the domain's session-cluster configuration.
package jeus.descriptor.sessioncluster;

import java.util.Map;

import jeus.xml.binding.jeusDD.SessionClusterType;

public class SessionClusterDescriptor {
    private final SessionClusterType sessionClusterType;
    private final boolean domainWide;
    private final Map<String, SessionClusterType> specificScopes;

    /** specificScopes holds the scopes that have a session-cluster configuration of their own. */
    public SessionClusterDescriptor(SessionClusterType sessionClusterType, boolean domainWide,
                                    Map<String, SessionClusterType> specificScopes) {
        this.sessionClusterType = sessionClusterType;
        this.domainWide = domainWide;
        this.specificScopes = specificScopes;
    }

    public SessionClusterType getSessionClusterType() {
        return sessionClusterType;
    }

    public boolean isDomainWideSessionCluster() {
        return domainWide;
    }

    public SessionClusterType getSpecificScopeClusterConfigJaxb(String scope) {
        return specificScopes.get(scope);
    }
}
