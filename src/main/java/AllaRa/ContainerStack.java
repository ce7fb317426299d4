package AllaRa;

/**
 * The kinds of the JSON containers open while parsing; -1 comes back when none is open.
 */
class ContainerStack
{
	private int[] items = new int[16];
	private int count = 0;

	void push(int kind)
	{
		if (count == items.length)
		{
			int[] larger = new int[count * 2];
			System.arraycopy(items, 0, larger, 0, count);
			items = larger;
		}
		items[count++] = kind;
	}

	int pop()
	{
		return (count == 0) ? -1 : items[--count];
	}

	int peek()
	{
		return (count == 0) ? -1 : items[count - 1];
	}

	int size()
	{
		return count;
	}

	void clear()
	{
		count = 0;
	}
}
