/*
 * Wraps a single ElementHandler, passing encoding straight through and parsing through it until it
 * reports completion; after that parse returns the position unchanged.
 */
package AllaRa;

class ElementCodec extends Asn1Decoder
{
    ElementHandler tagHandler;

    ElementCodec()
    {
        tagHandler = new ElementHandler();
    }

    @Override
    public void writeTo(DerWriter writer) throws NetException
    {
        tagHandler.writeTo(writer);
    }

    @Override
    public int parse(byte inArray[], int curPos) throws NetException
    {
        if(!complete)
        {
            curPos = tagHandler.parse(inArray, curPos);
            // Completion mirrors the handler's own flag.
            complete = tagHandler.complete;
        }
        return curPos;
    }
}
