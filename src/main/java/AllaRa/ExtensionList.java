/*
 * Adds nothing to OctetStringDecoder and behaves exactly like it.
 */
package AllaRa;

class ExtensionList extends OctetStringDecoder {}
