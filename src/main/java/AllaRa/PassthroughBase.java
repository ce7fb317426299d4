/*
 * Subclass of CodecStage that adds no members of its own.
 */
package AllaRa;

class PassthroughBase extends CodecStage
{
}
