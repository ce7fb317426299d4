/*
 * Behaves exactly as ObjectIdentifier; it adds no fields or behaviour.
 */
package AllaRa;

class EmptyElement extends ObjectIdentifier
{
}
