package AllaRa;

/** A message of the CIMD protocol. */
class CimdMessage extends DataBuffer
{
  private int operation = 0;
  private int sequence = 0;
  private int errorCode = -1;
  private String errorText = null;

  /**
   * Writes the header: STX, the operation as two digits, ':', the sequence as three digits, then
   * TAB. Example: operation 1, sequence 7 gives STX "01:007" TAB.
   */
  public CimdMessage(int _operation, int _sequence) {
    operation = _operation;
    sequence = _sequence;

    appendByte((byte)0x02);
    writeNumericField(_operation, 2);
    appendByte((byte)':');
    writeNumericField(_sequence, 3);
    appendByte((byte)9);

  }

  /**
   * Parses the header and throws NetException 627 if a separator byte is wrong. Fields are
   * then scanned once, only to pick up error fields 900 and 901.
   */
  public CimdMessage(byte[] _data) {
    super(_data);

    checkSeparator(readByte(), (byte)0x02);

    operation = parseNumber(readBytes(2));

    checkSeparator(readByte(), (byte)':');

    sequence = parseNumber(readBytes(3));

    checkSeparator(readByte(), (byte)9);

    // Saves the position after the header, so that callers can still read every field from the
    // start after the error scan.
    int p = position;

    //If there's an error field, read it.
    while (hasMoreFields()) {
      int id = readFieldId();
      if(id == 900)
        errorCode = readIntField();
      else if(id == 901)
        errorText = readStringField();
      else
        readFieldValue();
    }

    // Puts the position back to the first field. Without this the scan would leave the reader at
    // the end of the message.
    position = p;
  }

  /** Returns the code for the operation described by this message.
   *  @see #getDescription() */
  public int getOperation() { return operation; }

  /** Returns a human-readable string representing the operation described by this message. */
  public String getDescription() {
    // Operation codes above 50 are responses to operation code minus 50. Example: 51 gives "Login
    // Response".
    return operation > 50 ? lookupOperationName(operation - 50) + " Response" : lookupOperationName(operation);
  }

  /** Returns the sequence number for this message. */
  public int getSequence() {
    return sequence;
  }

  /** Returns the error code if this message indicates an error; otherwise returns -1. */
  public int getErrorCode() {
    return errorCode;
  }

  /** Returns the error message if this message indicates an error. */
  public String getErrorMessage() {
    // A non-empty text from field 901 wins over the built-in table. For codes not in the table the
    // table gives an empty string.
    return errorText != null && errorText.length() > 0 ? errorText : lookupErrorText(errorCode);
  }

  /** Returns information about an SMS error code. */
  public static String lookupErrorText(int _number) {
    // Codes not listed in the switch give an empty string.
    String errorMessage = "";

    switch(_number) {
      case 0:		errorMessage = "No error"; break;
      case 1:       errorMessage = "Unexpected operation"; break;
      case 2:       errorMessage = "Syntax error"; break;
      case 3:       errorMessage = "Unsupported parameter error"; break;
      case 4:       errorMessage = "Connection to SMS Center lost"; break;
      case 5:       errorMessage = "No response from SMS Center"; break;
      case 6:       errorMessage = "General system error"; break;
      case 7:       errorMessage = "Cannot find information"; break;
      case 8:       errorMessage = "Parameter formatting error"; break;
      case 9:       errorMessage = "Requested operation failed"; break;
      case 10:      errorMessage = "Temporary congestion error"; break;
      case 100:     errorMessage = "Invalid login"; break;
      case 101:     errorMessage = "Incorrect access type"; break;
      case 102:     errorMessage = "Too many users with this login ID"; break;
      case 103:     errorMessage = "Login refused by SMS Center"; break;
      case 104:     errorMessage = "Invalid window size"; break;
      case 105:     errorMessage = "Windowing disabled"; break;
      case 106:     errorMessage = "Virtual SMS Center-based barring"; break;
      case 107:     errorMessage = "Invalid subaddr"; break;
      case 108:     errorMessage = "Alias account, login refused"; break;
      case 300:     errorMessage = "Incorrect destination address"; break;
      case 301:     errorMessage = "Incorrect number of destination addresses"; break;
      case 302:     errorMessage = "Syntax error in user data parameter"; break;
      case 303:     errorMessage = "Incorrect bin/head/normal user data parameter combination"; break;
      case 304:     errorMessage = "Incorrect dcs parameter usage"; break;
      case 305:     errorMessage = "Incorrect validity period parameters usage"; break;
      case 306:     errorMessage = "Incorrect originator address usage"; break;
      case 307:     errorMessage = "Incorrect PID parameter usage"; break;
      case 308:     errorMessage = "Incorrect first delivery parameter usage"; break;
      case 309:     errorMessage = "Incorrect reply path usage"; break;
      case 310:     errorMessage = "Incorrect status report request parameter usage"; break;
      case 311:     errorMessage = "Incorrect cancel enabled parameter usage"; break;
      case 312:     errorMessage = "Incorrect priority parameter usage"; break;
      case 313:     errorMessage = "Incorrect tariff class parameter usage"; break;
      case 314:     errorMessage = "Incorrect service description parameter usage"; break;
      case 315:     errorMessage = "Incorrect transport type parameter usage"; break;
      case 316:     errorMessage = "Incorrect message type parameter usage"; break;
      case 318:     errorMessage = "Incorrect MMs parameter usage"; break;
      case 319:     errorMessage = "Incorrect operation timer parameter usage"; break;
      case 320:     errorMessage = "Incorrect dialogue ID parameter usage"; break;
      case 321:     errorMessage = "Incorrect alpha originator address usage"; break;
      case 322:     errorMessage = "Invalid data for alpha numeric originator"; break;
      case 400:     errorMessage = "Incorrect address parameter usage"; break;
      case 401:     errorMessage = "Incorrect scts parameter usage"; break;
      case 500:     errorMessage = "Incorrect scts parameter usage"; break;
      case 501:     errorMessage = "Incorrect mode parameter usage"; break;
      case 502:     errorMessage = "Incorrect parameter combination"; break;
      case 600:     errorMessage = "Incorrect scts parameter usage"; break;
      case 601:     errorMessage = "Incorrect address parameter usage"; break;
      case 602:     errorMessage = "Incorrect mode parameter usage"; break;
      case 603:     errorMessage = "Incorrect parameter combination"; break;
      case 800:     errorMessage = "Changing password failed"; break;
      case 801:     errorMessage = "Changing password not allowed"; break;
      case 900:     errorMessage = "Unsupported item requested"; break;
    }

    return errorMessage;
  }

  /** Returns true if this message indicates an error. */
  public boolean hasError() {
    // Only positive codes count as errors. Both -1 (no field 900) and 0 ("No error") give false.
    return errorCode > 0;
  }

  /** Returns true if this message is a response to the given message. */
  public boolean isResponseTo(CimdMessage _message) {
    // Compares this message's operation plus 50 with the argument's operation. So the argument has
    // to carry the response code for this to be true.
    return _message != null && _message.getOperation() == getOperation() + 50 && _message.getSequence() == getSequence();
  }

  /** Create a corresponding response message to this message. */
  public CimdMessage createResponse() {
    // The response has the same sequence number and the operation code plus 50.
    return new CimdMessage(getOperation() + 50, getSequence());
  }

  /** Returns true if there are any more fields to be read. */
  public boolean hasMoreFields() {
    // The message ends with a two-character checksum and ETX, or with ETX alone
    return (byteAt(getPosition()) != (byte)3) && (getPosition() != length() - 3 || byteAt(getPosition() + 2) != (byte)3);
  }

  /** Reads the three-digit field code and returns its numeric value. */
  public int readFieldId() {
    return parseNumber(readBytes(3));
  }

  /** Reads a field value, not including field separators.
   *  For use by the readXField() methods, not standalone. */
  private byte[] readFieldValue() {
    // Takes the first byte unless it is ':' or TAB, then collects bytes up to the next TAB. The
    // closing TAB is read and dropped.
    ByteBuilder value = new ByteBuilder();

    // Values begin after : - TAB
    // Skip separator byte

    byte b = readByte();
    if(b != (byte)':' && b != (byte)9)
      value.appendByte(b);

    // A message with no closing TAB keeps reading until readByte fails at the end of the data.
    while((b = readByte()) != (byte)9)
      value.appendByte(b);

    return value.toByteArray();
  }

  /** Read a numeric field value.  Assumes the field separator was already read. */
  public int readIntField() {
    // Field value must be a numeric string
    return parseNumber(readFieldValue());
  }

  /** Read a string field value, from the current position to the next field separator.
   *  Assumes that the field separator was already read. */
  public String readStringField() { return TextUtil.bytesToString(readFieldValue()); }

  /** Read as a byte array from the current position, up to, but not including, the next field separator. */
  public byte[] readBinaryField() { return TextUtil.decodeBinary(8, readFieldValue()); }

  /** Skips the current position to after the next field separator. */
  public void skipField() { readFieldValue(); }

  /** Writes a number padded with zeros or cut to the given number of digits. */
  private void writeNumericField(int _value, int _length) {
    TextBuffer	b = new TextBuffer();
    b.append(_value);

    // Pads with zeros on the left, or drops leading characters when the number is too long.
    // Example: 7 with length 3 gives "007". 1234 with length 3 gives "234".
    int leftPad = _length - b.length();
    if( leftPad > 0 ) {
      b.clear();
      b.appendRepeated(leftPad, '0');
      b.append(_value);
    }
    else if(leftPad < 0) {
      b.deleteChars(-leftPad);
    }

    append(b.toBytes());
  }

  /** Writes bytes to the end of the current message. */
  public void writeRaw(byte[] b) { append(b); }

  /** Adds a parameter to the message: its code, the ':' separator, the value and the TAB separator. */
  public void writeBinaryParam(int _id, byte[] _value) {
    writeNumericField(_id, 3);
    appendByte((byte)':');
    append(_value);
    appendByte((byte)9);
  }

  /** Adds a string parameter to the message. */
  public void writeStringParam(int _id, String _value) {
    // Records the error text so that getErrorMessage agrees with what was written.
    if(_id == 901) errorText = _value;
    writeBinaryParam(_id, TextUtil.stringToBytes(_value));
  }

  /** Adds a numeric parameter to the message. */
  public void writeIntParam(int _id, int _value) {
    // Records the error code so that hasError and getErrorCode agree with what was written.
    if(_id == 900) errorCode = _value;
    writeStringParam(_id, ""+_value);
  }

  /** Appends the modulo-256 checksum and ETX terminator to the message. */
  public void appendChecksum() {
    // Sums every byte written so far, header included. Call this only after the last parameter.
    byte[] all = toByteArray();
    byte sum = 0;
    for(int i=0; i<all.length; i++)
      sum = (byte)((byte)(sum+all[i]) & (byte)0xFF);

    // The checksum goes out as two hex characters. A leading "0" pads values below 16. The byte is
    // compared as unsigned, so sums of 128 and above get no padding.
    append(TextUtil.stringToBytes(((sum & 0xFF)<16?"0":"") + ByteUtil.toHex(sum)));
    appendByte((byte)3);
  }

  private static String lookupOperationName(int _operation) {
    String s;

    switch(_operation) {
      case 1: s = "Login"; break;
      case 2: s = "Logout"; break;
      case 3: s = "Submit message"; break;
      case 4: s = "Enquire message status"; break;
      case 5: s = "Delivery request"; break;
      case 6: s = "Cancel message"; break;
      case 8: s = "Set"; break;
      case 9: s = "Get"; break;
      case 20: s = "Deliver message"; break;
      case 23: s = "Deliver status report"; break;
      case 40: s = "Alive"; break;
      case 98: s = "General error response"; break;
      case 99: s = "Nack"; break;
      default: s = "Unknown"; break;
    }

    return s;
  }

  /** Throws an exception if the two bytes differ. */
  private void checkSeparator(byte actual, byte expected) throws NetException {
    if(actual != expected)
      throw new NetException(627, "Invalid CIMD message.");
  }

  /** Parses a decimal number; null or empty input gives 0. */
  private int parseNumber(byte[] b) {
    // A missing or empty digit run is read as 0.
    return b == null || b.length == 0 ? 0 : TextUtil.parseInt(TextUtil.bytesToString(b));
  }

}
