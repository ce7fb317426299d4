/*
 * Decoder with tag 3 (24 >> 3) that writes its value under that tag.
 */
package AllaRa;

class FixedElement extends Asn1Decoder
{
public FixedElement()
{
  tag = 24 >> 3;
}
@Override
public void writeTo(DerWriter obuf)
        throws NetException
{
  obuf.writeTagged(value, tag);
}}
