// Stand-in for the application server (not part of the plug-in): the running configuration, which the host sets.
package jeus.descriptor;

public class JEUSConfigurationRoot {
    private static final JEUSConfigurationRoot instance = new JEUSConfigurationRoot();

    private volatile JEUSDomainDescriptor runtimeDomainDescriptor;
    private volatile JEUSServerDescriptor runtimeServerDescriptor;

    public static JEUSConfigurationRoot getInstance() {
        return instance;
    }

    public JEUSDomainDescriptor getRuntimeDomainDescriptor() {
        return runtimeDomainDescriptor;
    }

    public void setRuntimeDomainDescriptor(JEUSDomainDescriptor runtimeDomainDescriptor) {
        this.runtimeDomainDescriptor = runtimeDomainDescriptor;
    }

    public JEUSServerDescriptor getRuntimeServerDescriptor() {
        return runtimeServerDescriptor;
    }

    public void setRuntimeServerDescriptor(JEUSServerDescriptor runtimeServerDescriptor) {
        this.runtimeServerDescriptor = runtimeServerDescriptor;
    }
}
