// Stand-in for the application server (not part of the plug-in): keeps one object per key.
package jeus.sessionmanager.servlet.util.factory;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractGlobalObjectFactory {
    private final Map<String, Object> objects = new HashMap<>();

    /** The object kept under key, else a new one from allocateObject(params), kept unless null. */
    protected synchronized Object createObject(String key, Object[] params) {
        Object object = objects.get(key);
        if (object == null) {
            object = allocateObject(params);
            if (object != null) {
                objects.put(key, object);
            }
        }
        return object;
    }

    /** Removes the object kept under key and hands it to destroyObject(Object). */
    protected boolean destroyObject(String key) {
        Object object;
        synchronized (this) {
            object = objects.remove(key);
        }
        if (object == null) {
            return false;
        }
        destroyObject(object);
        return true;
    }

    protected abstract Object allocateObject(Object[] params);

    protected abstract void destroyObject(Object object);
}
