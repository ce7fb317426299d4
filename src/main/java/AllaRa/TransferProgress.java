package AllaRa;

/**
 * Progress of one direction of a ConnectionBase's transfer.
 */
class TransferProgress
{
	// Bytes the transfer will take; 0 while unknown.
	long size = 0;

	// The share of size that count bytes make, in percent; 0 while the size is unknown.
	int getPercent(long count)
	{
		return (size <= 0) ? 0 : (int)(count * 100 / size);
	}
}
