// Stand-in for the application server (not part of the plug-in): what can be started and stopped.
package jeus.sessionmanager.servlet.spi;

public interface LifeCycle {
    void start();

    void stop();
}
