// Stand-in for the application server (not part of the plug-in): a type that only appears in signatures.
package jeus.util;

public class ByteArray {
}
