// Stand-in for the application server (not part of the plug-in): this server's configuration.
package jeus.descriptor;

import jeus.xml.binding.jeusDD.ClusterType;

public class JEUSServerDescriptor {
    private final ClusterType clusterType;

    /** clusterType is null when this server is in no cluster. */
    public JEUSServerDescriptor(ClusterType clusterType) {
        this.clusterType = clusterType;
    }

    public ClusterType getClusterType() {
        return clusterType;
    }
}
