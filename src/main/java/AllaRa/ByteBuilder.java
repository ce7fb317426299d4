/*
 * Growable byte buffer that keeps a used length apart from the backing array's capacity, with
 * helpers to assign, append, cut, search and convert the content. Strings become bytes and back
 * through the encoding given to setEncoding, except toString, which calls StringUtil.bytesToString
 * without it. The static search and compare helpers work on plain arrays, and the instance
 * versions apply them to the first size() bytes of the buffer.
 */
package AllaRa;

class ByteBuilder
{
	/**
	 * Backing array; only the first length bytes are content, and the array is replaced when it
	 * has to grow.
	 */
	private byte[] buffer;
	private int length;
	private String encoding;
	/**
	 * Any value other than -1 makes reset reallocate the array to this size whenever its capacity
	 * differs.
	 */
	private int fixedSize;

	ByteBuilder()
	{
		this.buffer = new byte[256];
		this.fixedSize = -1;
	}

	ByteBuilder setEncoding(String encoding)
	{
		this.encoding = encoding;
		return this;
	}

	/**
	 * Empties the content but keeps the current array, so its capacity carries over to later
	 * appends.
	 */
	void reset()
	{
		this.length = 0;
		if ((this.fixedSize != -1) && (this.buffer.length != this.fixedSize))
			this.buffer = new byte[this.fixedSize];
	}

	/**
	 * Copies into the existing array only when it is strictly larger than len; otherwise the array
	 * is replaced by a new copy of the range, so a buffer of exactly len bytes is replaced too.
	 */
	ByteBuilder assign(byte[] buf, int start, int len)
	{
		if (this.buffer.length > len)
			System.arraycopy(buf, start, this.buffer, 0, len);
		else
			this.buffer = StringUtil.copyRange(buf, start, len);
		this.length = len;
		return this;
	}

	ByteBuilder assign(byte[] buf, int len)
	{
		return assign(buf, 0, len);
	}

	ByteBuilder assign(byte[] buf)
	{
		return assign(buf, buf.length);
	}

	ByteBuilder assignString(String str)
	{
		return assign(StringUtil.getBytes(str, this.encoding));
	}

	ByteBuilder assignOrAppend(byte[] buf)
	{
		return this.length == 0 ? 
				assign(buf) : 
					appendBytes(buf);
	}

	/**
	 * end is used as an end index both when assigning and when appending.
	 */
	ByteBuilder assignOrAppendRange(byte[] buf, int start, int end)
	{
		return this.length == 0 ? 
				assign(buf, start, end - start) : 
					appendRange(buf, start, end);
	}

	ByteBuilder appendString(String str)
			throws NetException
	{
		return appendBytes(StringUtil.getBytes(str, this.encoding));
	}

	ByteBuilder appendBytes(byte[] buf)
	{
		return appendRange(buf, 0, buf.length);
	}

	/**
	 * end is an exclusive end index, not a length; a null array is ignored and leaves the content
	 * unchanged.
	 */
	ByteBuilder appendRange(byte[] buf, int start, int end)
	{
		if (buf != null)
		{
			int len = end - start;
			ensureCapacity(len);
			System.arraycopy(buf, start, this.buffer, this.length, len);
			this.length += len;
		}
		return this;
	}

	ByteBuilder appendInt(int i)
	{
		return appendBytes(StringUtil.intToBytes(i));
	}

	ByteBuilder appendLong(long i)
	{
		return appendBytes(StringUtil.longToBytes(i, 8));
	}

	ByteBuilder appendByte(byte b)
	{
		ensureCapacity(1);
		this.buffer[(this.length++)] = b;
		return this;
	}

	/**
	 * Shifts the bytes after end down to start. A range outside 0..length, or one with start >=
	 * end, is silently ignored. Example: length 10 and removeRange(2, 5) move bytes 5..9 to 2..6
	 * and leave length 7.
	 */
	ByteBuilder removeRange(int start, int end)
	{
		if ((start >= 0) && (start < end) && (end <= this.length))
		{
			System.arraycopy(this.buffer, end, this.buffer, start, this.length - end);
			this.length -= (end - start);
		}
		return this;
	}

	/**
	 * Keeps the first len bytes; a len at or beyond size() does nothing because removeRange
	 * rejects start >= end.
	 */
	ByteBuilder truncate(int len)
	{
		return removeRange(len, this.length);
	}

	/**
	 * Grows to a quarter more than needed, so repeated appends do not reallocate each time: length
	 * 256 plus 10 needs 266 and allocates 332. An OutOfMemoryError during the allocation is
	 * reported as a NetException.
	 */
	private void ensureCapacity(int additional)
	{
		int newLength = this.length + additional;
		if (this.buffer.length < newLength)
		{
			try
			{
				int allocation = newLength + newLength / 4;
				byte[] oldBuffer = this.buffer;
				this.buffer = new byte[allocation];
				System.arraycopy(oldBuffer, 0, this.buffer, 0, this.length);
			}
			catch (OutOfMemoryError e)
			{
				throw new NetException("Java heap space out of memory.");
			}
		}
	}

	static boolean startsWith(byte[] lhs, byte[] rhs)
	{
		boolean result = false;
		if (lhs.length >= rhs.length)
		{
			for (int i = 0; i < rhs.length; i++) 
			{
				if (lhs[i] != rhs[i])
					return false;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Compares from the last byte of each array backwards; an empty rhs matches any lhs, as it
	 * does in startsWith.
	 */
	static boolean endsWith(byte[] lhs, byte[] rhs)
	{
		boolean result = false;
		if (lhs.length >= rhs.length)
		{
			for (int i = 1; i <= rhs.length; i++) 
				if (lhs[(lhs.length - i)] != rhs[(rhs.length - i)])
					return false;
			result = true;
		}
		return result;
	}

	/**
	 * stop is an exclusive end, so the last start position tried is stop - match.length. Example:
	 * stop 10 and a 3-byte match give maxIndex 8, so positions start..7 are tried and the last
	 * covers bytes 7 to 9. An empty match returns -1.
	 */
	static int indexOf(byte[] lhs, byte[] match, int start, int stop)
	{
		int maxIndex = stop - match.length + 1;
		if ((match.length == 0) || (maxIndex < 0))
			return -1;
		int result = -1;
		byte b = match[0];
		for (int i = start; i < maxIndex; i++) 
		{
			if (lhs[i] == b)
			{
				int j = 1;
				while (j < match.length)
				{
					if (lhs[(i + j)] != match[j])
						break;
					j++;
				}
				if (j >= match.length)
				{
					result = i;
					break;
				}
			}
		}
		return result;
	}

	int indexOf(byte[] match, int start)
	{
		return indexOf(this.buffer, match, start, this.length);
	}

	int indexOf(byte[] match)
	{
		return indexOf(this.buffer, match, 0, this.length);
	}

	/**
	 * Searches backwards: start is the last byte index a match may cover and stop is an exclusive
	 * lower bound for the match position. Example: start 9 with a 3-byte match begins at index 7
	 * and, with stop -1, goes down to 0.
	 */
	static int lastIndexOf(byte[] lhs, byte[] match, int start, int stop)
	{
		int minIndex = start - (match.length - 1);
		if (minIndex < 0)
			return -1;
		int result = -1;
		byte b = match[0];
		for (int i = minIndex; i > stop; i--) 
		{
			if (lhs[i] == b)
			{
				int j = 1;
				while (j < match.length)
				{
					if (lhs[(i + j)] != match[j])
						break;
					j++;
				}
				if (j >= match.length)
				{
					result = i;
					break;
				}
			}
		}
		return result;
	}

	int lastIndexOf(byte[] match)
	{
		return lastIndexOf(this.buffer, match, this.length - 1, -1);
	}

	/**
	 * Reads the backing array directly, so only indexes below size() hold current content.
	 */
	byte byteAt(int index)
	{
		return this.buffer[index];
	}

	byte[] toByteArray()
	{
		byte[] result = new byte[this.length];
		System.arraycopy(this.buffer, 0, result, 0, this.length);
		return result;
	}

	byte[] subArray(int start, int stop)
	{
		byte[] result = new byte[stop - start];
		System.arraycopy(this.buffer, start, result, 0, stop - start);
		return result;
	}

	byte[] subArrayFrom(int start)
	{
		return subArray(start, this.length);
	}

	int size()
	{
		return this.length;
	}

	/**
	 * Returns the live backing array, not a copy; it can be longer than size() and is replaced
	 * whenever the builder grows.
	 */
	byte[] getBuffer()
	{
		return this.buffer;
	}

	/**
	 * Returns false when either array is null or the lengths differ.
	 */
	static boolean contentEquals(byte[] lhs, byte[] rhs) 
	{
		boolean result = false;
		if ((lhs != null) && (rhs != null) && (lhs.length == rhs.length))
		{
			for (int i = 0; i < lhs.length; i++) 
				if (lhs[i] != rhs[i])
					return false;
			result = true;
		}
		return result;
	}

	@Override
	public String toString() 
	{
		return StringUtil.bytesToString(this.buffer, 0, 
				this.length);
	}

	/**
	 * start and end are byte indexes into the buffer, with end exclusive, and the bytes are
	 * decoded with the builder's encoding.
	 */
	public String substring(int start, int end)
	{
		return StringUtil.decodeBytes(this.buffer, start, end - start, this.encoding);
	}

	public String toStringWithEncoding()
			throws NetException
	{
		return StringUtil.decodeBytes(this.buffer, 0, 
				this.length, this.encoding);
	}

	ByteBuilder appendChar(char c) throws NetException
	{
		return appendString(String.valueOf(c));
	}
}
