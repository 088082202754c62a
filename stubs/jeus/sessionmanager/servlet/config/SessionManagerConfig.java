// Stand-in for the application server (not part of the plug-in): the type of a session manager's configuration.
package jeus.sessionmanager.servlet.config;

public interface SessionManagerConfig {
}
