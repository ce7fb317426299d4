/*
 * Declares an empty package-private subclass of ObjectIdentifier with no members.
 */
package AllaRa;

class TcpServerBase
extends ObjectIdentifier {
}
