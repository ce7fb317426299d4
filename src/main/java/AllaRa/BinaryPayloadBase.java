package AllaRa;

/** Base for elements that hold a byte array value. */
abstract class BinaryPayloadBase extends Element
{
  /** The object's value as a byte array. */
  protected byte[] payload = new byte[0];

  /** Sets the object's payload to a copy of the given array. */
  public void setPayload(byte[] value) throws LookupException
  {
    // Storing a clone means later changes to the caller's array do not affect the payload. A null
    // value throws NullPointerException.
    payload = value.clone();
  }

}
