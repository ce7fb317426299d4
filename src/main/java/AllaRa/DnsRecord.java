/*
 * Represents one DNS resource record as a position in a byte buffer. data is the buffer the record
 * came from, and name compression pointers index into it; offset marks where the record's data
 * starts, stored alongside host name, TTL and type. A static table indexed by type code supplies
 * each type's mnemonic and field names. Callers pick a field with setCurrentField, or ask for one
 * by name with getFieldValue. formatField decodes that field from the raw bytes into textBuilder,
 * which also serves as a cache: it is decoded only when empty and cleared whenever the selected
 * field changes.
 */
package AllaRa;

/*
 * Holds one DNS resource record and formats its fields as text.
 */
public class DnsRecord extends XmlBase {

	private static RecordTypeInfo[]	    recordTypes;

	static
	{
	    // Indexed directly by the 8-bit type code, so a lookup needs no search. Codes without an
	    // entry stay null, and hasRecordType treats them as unknown.
	    recordTypes = new RecordTypeInfo[256];
	    for (int i = 0; i < 256; i++) recordTypes[i] = null;
	    recordTypes[1] = new RecordTypeInfo("A", new String[] { "ADDRESS" });
	    recordTypes[2] = new RecordTypeInfo("NS", new String[] { "DNAME" });
	    recordTypes[3] = new RecordTypeInfo("MD", new String[] { "MADNAME" });
	    recordTypes[4] = new RecordTypeInfo("MF", new String[] { "MADNAME" });
	    recordTypes[5] = new RecordTypeInfo("CNAME", new String[] { "CNAME" });
	    recordTypes[6] = new RecordTypeInfo("SOA", new String[] { "MNAME", "RNAME",
	            "SERIAL", "REFRESH", "RETRY", "EXPIRE", "MINIMUM" });
	    recordTypes[7] = new RecordTypeInfo("MB", new String[] { "MADNAME" });
	    recordTypes[8] = new RecordTypeInfo("MG", new String[] { "MGMNAME" });
	    recordTypes[9] = new RecordTypeInfo("MR", new String[] { "NEWNAME" });
	    recordTypes[10] = new RecordTypeInfo("NULL", new String[0]);
	    recordTypes[11] = new RecordTypeInfo("WKS", new String[] { "ADDRESS", "PROTOCOL",
	            "SERVICEMAP" });
	    recordTypes[12] = new RecordTypeInfo("PTR", new String[] { "PTRDNAME" });
	    recordTypes[13] = new RecordTypeInfo("HINFO", new String[] { "CPU", "OS" });
	    recordTypes[14] = new RecordTypeInfo("MINFO", new String[] { "RMAILBX", "EMAILBX" });
	    recordTypes[15] = new RecordTypeInfo("MX", new String[] { "PREFERENCE",
	            "EXCHANGE" });
	    recordTypes[16] = new RecordTypeInfo("TXT", new String[] { "TXT" });
	    recordTypes[17] = new RecordTypeInfo("RP", new String[] { "MBOXDNAME", "TXTDNAME" });
	    recordTypes[18] = new RecordTypeInfo("AFSDB", new String[] { "SUBTYPE", "HOSTNAME" });
	    recordTypes[19] = new RecordTypeInfo("X25", new String[] { "PSDNADDRESS" });
	    recordTypes[20] = new RecordTypeInfo("ISDN", new String[] { "ISDNADDRESS" });
	    recordTypes[21] = new RecordTypeInfo("RT", new String[] { "PREFERENCE",
	            "INTERMEDIATE" });
	    recordTypes[28] = new RecordTypeInfo("AAAA", new String[] { "ADDRESS" });
	    recordTypes[33] = new RecordTypeInfo("SRV", new String[] { "PRIORITY", "WEIGHT",
	            "PORT", "TARGET" });
	    recordTypes[35] = new RecordTypeInfo("NAPTR", new String[] { "ORDER", "PRIORITY",
	            "FLAGS", "SERVICES", "REGEXP", "REPLACEMENT" });
	    recordTypes[37] = new RecordTypeInfo("CERT", new String[] { "TYPE", "KEYTAG",
	            "ALGORITHM", "CERTIFICATE" });
	    recordTypes[38] = new RecordTypeInfo("A6", new String[] { "PREFIX_LEN",
	            "ADDRESS_SUFFIX", "PREFIX_NAME" });
	    recordTypes[39] = new RecordTypeInfo("DNAME", new String[] { "DNAME" });
	} // static

    
    
    
    /**
     * Stays -1 until setCurrentField selects a field. getFieldName, getCurrentFieldValue and
     * getCurrentFieldText use it as is, so a field should be chosen first for a known type.
     */
    private int currentField = -1;

	private byte[] data = null;
	private int offset = 0;
    private String hostName;
    private int ttl;
    private int type;
    private int recordClass;
    
    /**
     * Holds the text of the last decoded field and acts as its cache; formatField decodes only
     * when it is empty.
     */
    private ByteBuilder textBuilder = new ByteBuilder();
    
    
    public DnsRecord() 
    { 
    	super();
        hostName = "";
        ttl = 0;
        type = 0;
        recordClass = 0;
	}
    
    
    /**
     * recordClass is stored as given. formatField uses it as the length of the record data when it
     * bounds the WKS port bitmap and the CERT certificate bytes.
     */
    public DnsRecord(byte[] data, int offset, int recordClass, 
    		String hostName, int entryTtl, int entryType)
    {
        this();
        this.data = data;
        this.offset = offset;
        this.hostName = hostName;
        this.ttl = entryTtl;
        this.type = entryType;
        this.recordClass = recordClass;
	}
    
    
    public byte[] getData() throws NetException
    {
        return data;
    }

    
    public String getHostName() throws NetException
    {
        return hostName;
    } // property

    private boolean hasRecordType() {
    	 // Only codes 1 to 255 that have a table entry count. For example, 28 yields AAAA, while
    	 // 22 or 300 yield false, so the name getters return empty strings and the field count is
    	 // 0.
    	 return ((type > 0) && (type < 256) && (recordTypes[type]) != null);
    } // method
    
    
    public int getFieldCount() throws NetException
    {
        return (hasRecordType() ? recordTypes[type].fieldCount : 0);
    } // property
    

    public int getCurrentField() throws NetException
    {
        return currentField;
    } // property
    
    /*
     * Throws a NetException if the index is out of range.
     */
    public void setCurrentField(int idx) throws NetException
    {
        // Valid indices run from 0 to getFieldCount() - 1, so a record of unknown type accepts
        // none.
        if ((idx < 0) || (idx >= getFieldCount())) throw 
	            new NetException(221, "Field index out of range.");
	    // The builder is cleared only when the index actually changes, so selecting the same field
	    // again keeps the cached value.
	    if (currentField != idx)
	    {
	        currentField = idx;
	        textBuilder.reset();
	    }
    } // property

    public String getFieldName() throws NetException
    {
        return (hasRecordType() ? recordTypes[type].fieldNames[currentField] : "");    
    } // property
	

    public int getTtl() throws NetException
    {
        return ttl;
    } // property

    
    public int getType() throws NetException
    {
        return type;
    } // property
    

    public String getTypeName() throws NetException
    {
        return (hasRecordType() ? recordTypes[type].name : "");
    } // property

    
    public byte[] getCurrentFieldValue() throws NetException
    {
        return formatField(currentField);
    } // property

    
    public String getCurrentFieldText() throws NetException
    {
	    byte[] curValue = formatField(currentField);
	    // Type 0x25 is CERT, and field 3 is its raw certificate bytes, so they go through
	    // StringUtil.encode before becoming text. Every other field is already text and is
	    // converted directly.
	    if ((type == 0x25) && (currentField == 0x03))
	        return StringUtil.toText(
	            StringUtil.encode(8, curValue));
	    else
	        return StringUtil.toText(curValue);
    } // property
    
    
	public byte[] getFieldValue(String fieldName) throws NetException
	{
	    String[] names = hasRecordType() ? recordTypes[type].fieldNames : new String[0];
	    // Names match regardless of case; for example, "exchange" picks index 1 of an MX record.
	    // The builder is cleared before decoding so a cached current field isn't returned instead,
	    // and cleared again afterwards, so the current field is decoded afresh on its next read.
	    for (int idx = 0; idx < names.length; idx++)
	        if (fieldName.equalsIgnoreCase(names[idx])) 
	        {
	        	textBuilder.reset();
	        	byte[] value = formatField(idx);
	        	textBuilder.reset();
	        	return value;
	        }
	    throw new NetException(221, "No such field exists for this record type.");
	} // method-FieldValue

	// ////////////////////////////////////////////////////////////////////// 
	// Type Implementation Methods
	// //////////////////////////////////////////////////////////////////////
	
	/*
	 * Formats the given field of the record into the text builder, unless it already holds a value.
	 */
	public byte[] formatField(int fieldIndex) throws NetException{ 
    int pos;
	    // A non-empty builder means the current field is already decoded, so it is returned as is.
	    // An empty result, such as an empty TXT string, is decoded again on every call.
	    if (textBuilder.size() == 0)
	    {
	        pos = offset;
	        switch (type)
	        {
	        // The four address bytes become dotted decimal; for example, C0 00 02 01 gives
	        // 192.0.2.1.
	        case 1:
	        //  A Record
	            textBuilder.appendBytes(StringUtil.toBytes("" + (data[pos++] & 255))).appendByte((byte) '.');
	            textBuilder.appendBytes(StringUtil.toBytes("" + (data[pos++] & 255))).appendByte((byte) '.');
	            textBuilder.appendBytes(StringUtil.toBytes("" + (data[pos++] & 255))).appendByte((byte) '.');
	            textBuilder.appendBytes(StringUtil.toBytes("" + (data[pos++] & 255)));
	            break;

	        // Each of these types holds a single domain name, and readName clears the builder
	        // before writing it.
	        case 2:
	        case 3:
	        case 4:
	        case 5:
	        case 7:
	        case 8:
	        case 9:
	        case 0x0C:
	        case 0x13:
	        case 0x14:
	        case 0x27:
	        //  Single name records
	            readName(data, pos, textBuilder);
	            break;

	        // Each field is reached by decoding every earlier one in order, and each later step
	        // clears the builder so only the requested field remains. Field 0 is MNAME, field 1 is
	        // RNAME, and five 4-byte integers follow.
	        case 6:
	        //  SOA Record
	            pos = readName(data, pos, textBuilder);
	            if (fieldIndex != 0)
	            {
	                pos = readName(data, pos, textBuilder);
	                if (fieldIndex != 1)
	                {
	                    textBuilder.reset();
	                    textBuilder.appendBytes(StringUtil.toBytes("" + 
	                            StringUtil.readInt(data, pos, 4)));
	                    pos += 4;
	                    if (fieldIndex != 2)
	                    {
	                        textBuilder.reset();
	                        textBuilder.appendBytes(StringUtil.toBytes("" + 
	                                StringUtil.readInt(data, pos, 4)));
	                        pos += 4;
	                        if (fieldIndex != 3)
	                        {
	                            textBuilder.reset();
	                            textBuilder.appendBytes(StringUtil.toBytes("" + 
	                                    StringUtil.readInt(data, pos, 4)));
	                            pos += 4;
	                            if (fieldIndex != 4)
	                            {
	                                textBuilder.reset();
	                                textBuilder.appendBytes(StringUtil.toBytes("" + 
	                                        StringUtil.readInt(data, pos, 4)));
	                                // EXPIRE is read at pos without advancing it, so MINIMUM is
	                                // read from pos + 4. If the two names end at p, the five
	                                // integers sit at p, p+4, p+8, p+12 and p+16.
	                                if (fieldIndex != 5)
	                                {
	                                    textBuilder.reset();
	                                    textBuilder.appendBytes(StringUtil.toBytes("" + 
	                                            StringUtil.readInt(data, pos + 4, 4)));
	                                } // if index != 5
	                            } // if index != 4
	                        } // if index != 3
	                    } // if index != 2
	                } // if index != 1
	            } // if index != 0
	            break;

	        // Only the first length-prefixed string is shown; a length byte of 5 copies the next 5
	        // bytes.
	        case 16:
	        //  TXT records
	            textBuilder.reset();
	            textBuilder.appendBytes(StringUtil.copyRange(data, pos + 1, data[pos] & 0xFF));
	            pos += data[pos] + 1;
	            break;

	        // Field 0 is the dotted address, field 1 the protocol byte and field 2 the port list
	        // decoded from the bitmap.
	        case 11:
	        //  WKS Records
	            textBuilder.appendBytes(StringUtil.toBytes("" + (data[pos++] & 255))).appendByte((byte) '.');
	            textBuilder.appendBytes(StringUtil.toBytes("" + (data[pos++] & 255))).appendByte((byte) '.');
	            textBuilder.appendBytes(StringUtil.toBytes("" + (data[pos++] & 255))).appendByte((byte) '.');
	            textBuilder.appendBytes(StringUtil.toBytes("" + (data[pos++] & 255)));
	            if (fieldIndex != 0)
	            {
	                textBuilder.reset();
	                textBuilder.appendBytes(StringUtil.toBytes("" + (data[pos++] & 255)));
	                if (fieldIndex != 1)
	                {
	                    textBuilder.reset();
	                    // the bitmap after the protocol byte lists the ports, starting at 0
	                    for (int idx = pos; idx < offset + recordClass; idx++)
	                    {
	                        for (int bit = 0; bit < 8; bit++)
	                        {
	                            // Bits are read high bit first, so the port is 8 × (byte index) +
	                            // bit. For example, 0x40 in the third bitmap byte gives port 17.
	                            // Scanning stops at offset + recordClass, and ports are joined
	                            // with spaces.
	                            if ((data[idx] & 255 & ((128 >> bit))) != 0)
	                            {
	                                if (textBuilder.size() > 0)
	                                    textBuilder.appendByte((byte) ' ');
	                                textBuilder.appendBytes(StringUtil.toBytes("" +
	                                    ((idx - pos) * 8 + bit)));
	                            }
	                        }    // inner for
	                    }    // outer for
	                }    // if index != 1
	            }    // if index != 0
	            break;

	        // Two length-prefixed strings, CPU then OS. The length byte is masked to 0..255, so a
	        // byte of 0xC8 means 200.
	        case 13:
	        //  HINFO Records
	            textBuilder.reset();
	            textBuilder.appendBytes(StringUtil.copyRange(data, pos + 1, data[pos] & 0xFF));
	            pos += (data[pos] & 0xFF) + 1;
	            if (fieldIndex != 0)
	            {
	                textBuilder.reset();
	                textBuilder.appendBytes(StringUtil.copyRange(data, pos + 1, data[pos] & 0xFF));
	                pos += (data[pos] & 0xFF) + 1;
	            }
	            break;

	        // Two names in a row. The second readName clears the builder, so field 1 holds only
	        // the second name.
	        case 14:
	        case 17:
	        //  MINFO and RP Records
	            pos = readName(data, pos, textBuilder);
	            if (fieldIndex != 0)
	                pos = readName(data, pos, textBuilder);
	            break;

	        // MX, AFSDB and RT Records
	        case 15:
	        case 18:
	        case 21:
	            // A 2-byte integer comes first. For field 1 a name follows, and it replaces the
	            // integer because readName clears the builder.
	            textBuilder.appendBytes(StringUtil.toBytes("" + StringUtil.readInt(data, pos, 2)));
	            pos += 2;
	            if (fieldIndex != 0)
	                readName(data, pos, textBuilder);
	            break;

	        case 28:
	        //  AAAA Records
	            byte[] colon;
	            byte[] doubleColon;
	            colon = StringUtil.toBytes(":");
	            doubleColon = StringUtil.toBytes("::");
	            int endPos = pos + 16;
	            // Walks the 16 address bytes in 2-byte groups. A zero group adds "::" at the
	            // start, nothing if the text already ends in "::", one ':' if it ends in a single
	            // ':', and "::" otherwise. A nonzero group adds its hex value, followed by ':'
	            // unless it is the last group.
	            for (; pos < endPos; pos += 2)
	            {
	                // When twelve leading zero bytes have left only "::" in the builder, the last
	                // four bytes are written dotted, so ...C0 00 02 01 yields ::192.0.2.1. The
	                // four pos++ steps plus the loop step move pos past endPos, which ends the
	                // loop.
	                if ((pos == (endPos - 4)) && (textBuilder.size() == 2))
	                {
	                	// "::" followed by the last four bytes in dotted form
	                	textBuilder.appendBytes(StringUtil.toBytes("" + 
		                    		(data[pos++] & 0xFF))).appendByte((byte) '.');
	                	textBuilder.appendBytes(StringUtil.toBytes("" + 
	                    		(data[pos++] & 0xFF))).appendByte((byte) '.');
	                	textBuilder.appendBytes(StringUtil.toBytes("" + 
                        		(data[pos++] & 0xFF))).appendByte((byte) '.');
		                textBuilder.appendBytes(StringUtil.toBytes("" + 
		                    		(data[pos++] & 0xFF)));
	                } else if (StringUtil.readInt(data, pos, 2) == 0)
	                {
	                    if (textBuilder.size() == 0)
	                    	textBuilder.appendBytes(doubleColon);
	                    else if (textBuilder.lastIndexOf(doubleColon) 
	                        != (textBuilder.size() - 2))
	                    {
	                        if (textBuilder.lastIndexOf(colon) == (textBuilder.size() - 1))
	                        	textBuilder.appendBytes(colon);
	                        else
	                        	textBuilder.appendBytes(doubleColon);
	                    }
	                } else
	                {
	                    String numberStr = StringUtil.toHex(StringUtil.readInt(data, pos, 2));
	                    textBuilder.appendString(numberStr);
	                    if (pos < (endPos - 2))
	                    	textBuilder.appendBytes(colon);
	                }
	            }
	            break;

	        // Priority, weight and port are 2-byte integers, each one clearing the one before.
	        // Field 3 is the target name that follows them.
	        case 33:
	        //  SRV Records
	            textBuilder.appendBytes(StringUtil.toBytes("" + StringUtil.readInt(data, pos, 2)));
	            pos += 2;
	            if (fieldIndex != 0)
	            {
	                textBuilder.reset();
	                textBuilder.appendBytes(StringUtil.toBytes("" + StringUtil.readInt(data, pos, 2)));
	                pos += 2;
	                if (fieldIndex != 1)
	                {
	                    textBuilder.reset();
	                    textBuilder.appendBytes(StringUtil.toBytes("" + StringUtil.readInt(data, pos, 2)));
	                    pos += 2;
	                    if (fieldIndex != 2)
	                        readName(data, pos, textBuilder);
	                }
	            }
	            break;

	        // ORDER and PRIORITY are 2-byte integers; FLAGS, SERVICES and REGEXP are
	        // length-prefixed strings read by readString; field 5 is the replacement name. Each
	        // step clears the builder, so only the requested field remains.
	        case 35:
	        //  NAPTR Records
	            textBuilder.appendBytes(StringUtil.toBytes("" + StringUtil.readInt(data, pos, 2)));
	            pos += 2;
	            if (fieldIndex != 0)
	            {
	                textBuilder.reset();
	                textBuilder.appendBytes(StringUtil.toBytes("" + StringUtil.readInt(data, pos, 2)));
	                pos += 2;
	                if (fieldIndex != 1)
	                {
	                    pos = readString(data, pos, textBuilder);
	                    if (fieldIndex != 2)
	                    {
	                        pos = readString(data, pos, textBuilder);
	                        if (fieldIndex != 3)
	                        {
	                            pos = readString(data, pos, textBuilder);
	                            if (fieldIndex != 4)
	                                readName(data, pos, textBuilder);
	                        }
	                    }
	                }
	            }
	            break;

	        case 37:
	        //  CERT Records
	            textBuilder.appendBytes(StringUtil.toBytes("" + StringUtil.readInt(data, pos, 2)));
	            pos += 2;
	            if (fieldIndex != 0)
	            {
	                textBuilder.reset();
	                textBuilder.appendBytes(StringUtil.toBytes("" + StringUtil.readInt(data, pos, 2)));
	                pos += 2;
	                if (fieldIndex != 1)
	                {
	                    textBuilder.reset();
	                    textBuilder.appendBytes(StringUtil.toBytes("" + StringUtil.readInt(data, pos, 1)));
	                    pos++;
	                    if (fieldIndex != 2)
	                    {
	                        textBuilder.reset();
	                        // After type (2 bytes), key tag (2) and algorithm (1), pos equals
	                        // offset + 5. The end index recordClass + pos - 5 is therefore offset
	                        // + recordClass, so the certificate spans the rest of the record.
	                        textBuilder.appendRange(data, pos, recordClass + pos - 5);
	                    }
	                }
	            }
	            break;

	        case 38:
	        //  A6 Records
	            int num = StringUtil.readInt(data, pos, 1);
	            textBuilder.reset();
	            textBuilder.appendBytes(StringUtil.toBytes("" + num));
	            if (fieldIndex != 0)
	            {
	                pos++;
	                textBuilder.reset();
	                textBuilder.appendBytes(StringUtil.toBytes("" + 
	                    StringUtil.formatBytes(data, pos, 16 - num)));
	                if (fieldIndex != 1)
	                    readName(data, pos + 16 - num, textBuilder);
	            }
	            break;

	        // NULL (10) is in the table but has no case here. It ends up here with error 223,
	        // together with every other type not handled above.
	        default:
	            throw new NetException(223, "Unknown record type (can't parse fields).");
	        } // switch
	    }
	    return textBuilder.toByteArray();
    
    } // method
    
	// ////////////////////////////////////////////////////////////////////// 
	// Utility Implementation Methods
	// ////////////////////////////////////////////////////////////////////// 
	

	/*
	 * Clears retBuilder, reads the domain name at offset into it and returns the position after the name.
	 */
	private static int readName(byte[] data, int offset, ByteBuilder retBuilder) {
        // Clearing first leaves only this name in the builder, which is how formatField drops
        // earlier fields of the same record.
        retBuilder.reset();
		return readNameWithPointers(data, offset, retBuilder, true);
	} // method


	/*
	 * Clears retBuilder, reads the character-string at offset into it and returns the position after it.
	 */
	private static int readString(byte[] data, int offset, ByteBuilder retBuilder) {
		retBuilder.reset();
		// For example, a length byte of 3 at offset 10 copies bytes 11 to 13 and returns 14.
		int len = data[offset] & 0xFF;
		retBuilder.appendRange(data, offset + 1, offset + 1 + len);
		return offset + 1 + len;
	} // method


	/*
	 * Appends the labels at offset to retBuilder, following compression pointers.
	 */
	private static int readNameWithPointers(byte[] data, int offset,
			ByteBuilder retBuilder, boolean followPointer) {
		// retPos records where the name ends in the original data: one past the terminating zero
		// byte, or two bytes past the first pointer. Reads that follow the name therefore continue
		// after the pointer, not after its target.
		int retPos = -1;
		int pos = offset;
		int segmentStart = offset;
		while (true)
		{
			// Running off either end of data ends the name and reports data.length as its end.
			if ((pos >= data.length) || (pos < 0))
			{
				if (retPos < 0) retPos = data.length;
				break;
			}
			int len = data[pos] & 0xFF;
			if (len == 0)
			{
				if (retPos < 0) retPos = pos + 1;
				break;
			}
			// If either of the two high bits of the length byte is set, the byte starts a pointer.
			// Its low six bits and the next byte form the target; for example, C0 0C points to 12.
			if ((len & 0xC0) != 0)
			{
				if (pos + 1 >= data.length)
				{
					if (retPos < 0) retPos = data.length;
					break;
				}
				if (retPos < 0) retPos = pos + 2;
				int target = 256 * (len & 63) + (data[pos + 1] & 0xFF);
				// a compression pointer must refer to data before the current name
				if (target >= segmentStart) break;
				// Each jump has to land before the start of the current segment, so targets
				// strictly decrease and the loop cannot cycle. A forward or self-referencing
				// pointer just ends the name with the labels read so far.
				pos = target;
				segmentStart = target;
				continue;
			}
			if (retBuilder.size() > 0)
				retBuilder.appendByte((byte) '.');
			// Labels are joined with '.', and a label that runs past the end of data is cut off at
			// data.length.
			retBuilder.appendRange(data, pos + 1, Math.min(pos + 1 + len, data.length));
			// When followPointer is false, the loop stops after the first label and returns the
			// position just past it.
			if (!followPointer)
			{
				if (retPos < 0) retPos = pos + 1 + len;
				break;
			}
			pos = pos + 1 + len;
		} // while

		return retPos;
	} // method


	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	} // obj

} // class
