package AllaRa;

/**
 * Progress of one direction of a ConnectionBase's transfer.
 */
class TransferProgress
{

	// Bytes the transfer is expected to move; 0 when unknown.
	long totalSize = 0L;

	int percentDone(long done)
	{
		return (totalSize <= 0L) ? 0 : (int)Math.min(100L, done * 100L / totalSize);
	}

	long getRemaining(long done)
	{
		return (totalSize <= 0L) ? 0L : Math.max(0L, totalSize - done);
	}
}
