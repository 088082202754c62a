// Stand-in for the application server (not part of the plug-in): a session cluster's configuration and its properties.
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

public class SessionClusterType {
    private Properties properties;

    public boolean isSetProperties() {
        return properties != null;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        private final List<PropertyType> property = new ArrayList<>();

        /** The live list. */
        public List<PropertyType> getProperty() {
            return property;
        }
    }
}
