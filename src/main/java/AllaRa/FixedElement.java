package AllaRa;

class FixedElement extends FilterBase
{
public FixedElement()
{
  // Shifting 24 right by 3 gives tag 3.
  tag = 24 >> 3;
}
@Override
public void writeTo(OutputBuffer obuf)
        throws NetException
{
  obuf.writeTagged(value, tag);
}}
