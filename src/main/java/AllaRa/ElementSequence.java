/*
 * Decodes a constructed element by parsing children one after another, each created by the
 * subclass's newChild. Parsing can resume across calls, because an incomplete last child is parsed
 * again when more input arrives. The sequence completes by its length or, for indefinite lengths,
 * on an end-of-contents pair.
 */
package AllaRa;

import java.util.Vector;

abstract class ElementSequence extends Asn1Decoder
{
private int bytesRead = 0;
Vector children;
public  ElementSequence()
{
  children = new Vector();
  tag = 49;
  
}
public int getChildCount()
{
  return children.size();
}
public Asn1Decoder getChild(int i)
{
  return (Asn1Decoder)children.get(i);
}
@Override
protected int parseValue(byte[] buf, int p)
{
  while (!complete)
  {
    Asn1Decoder e;
    int n = children.size();
    if (n > 0 && !getChild(n - 1).complete)
    {
      e = getChild(n - 1);
    }
    else
    {
      e = newChild();
      children.add(e);
    }
    e.setCheckTagMatch(false);
    p = e.parse(buf, p);
    if (e.complete)
    {
      e.adoptTag();
      p = onChildParsed(e.headerLength + e.contentLength, buf, p);
    }
    else
    {
      break;
    }
  }
  return p;
}
/**
 * Adds each finished child's header and content size to bytesRead. For example, with contentLength
 * 10, children of 4 and 6 bytes complete the sequence after the second; indefinite mode instead
 * consumes two zero bytes.
 */
protected int onChildParsed(int len, byte[] buf, int p)
{
  bytesRead += len;
  if (indefinite)
  {
    if (buf.length > p + 1)
    {
      if (readUnsignedByte(buf, p) == 0 && readUnsignedByte(buf, p + 1) == 0)
      {
        complete = true;
        p += 2;
      }
    }
  }
  else if (bytesRead >= contentLength)
  {
    complete = true;
  }
  return p;
}
protected abstract Asn1Decoder newChild();

}
