package AllaRa;

/**
 * Adds nothing to OctetStringDecoder. It exists as a separate type under this name.
 */
class DataFilter extends OctetStringDecoder
{
}
