/*
 * Adds nothing to ObjectIdentifier and behaves exactly like it.
 */
package AllaRa;

class VersionField extends ObjectIdentifier {}
