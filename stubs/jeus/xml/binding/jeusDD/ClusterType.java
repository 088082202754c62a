// Stand-in for the application server (not part of the plug-in): a cluster's configuration.
package jeus.xml.binding.jeusDD;

public class ClusterType {
    private final String name;

    public ClusterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
