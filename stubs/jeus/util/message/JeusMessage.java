// Stand-in for the application server (not part of the plug-in): base class of the message catalogues.
package jeus.util.message;

public class JeusMessage {
}
