package AllaRa;

/**
 * Progress of one direction of a ConnectionBase's transfer.
 */
class TransferProgress
{
	// Bytes the transfer will take; 0 while unknown.
	long totalSize = 0L;

	// The share of totalSize that done bytes make, in percent, at most 100; 0 while the size is unknown.
	int getPercent(long done)
	{
		return (totalSize <= 0L) ? 0 : (int)Math.min(100L, done * 100L / totalSize);
	}

	long getRemaining(long done)
	{
		return (totalSize <= 0L) ? 0L : Math.max(0L, totalSize - done);
	}
}
