package AllaRa;

/**
 * Base of the value elements.
 */
abstract class Element
{
}
