// Stand-in for the application server (not part of the plug-in): an ObjectInputStream that resolves classes through the thread's context class loader.
package jeus.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class DesignatedObjectInputStream extends ObjectInputStream {

    public DesignatedObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            // primitive types and classes the context loader does not see
            return super.resolveClass(desc);
        }
    }
}
