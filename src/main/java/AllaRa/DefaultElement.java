/*
 * Decodes exactly as OctetStringDecoder; it adds no fields or behaviour.
 */
package AllaRa;

class DefaultElement extends OctetStringDecoder
{
}
