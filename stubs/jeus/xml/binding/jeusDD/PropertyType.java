// Stand-in for the application server (not part of the plug-in): one key=value property of a configuration.
package jeus.xml.binding.jeusDD;

public class PropertyType {
    private final String key;
    private final String value;

    public PropertyType(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
