package AllaRa;

/**
 * Told how far a read has come, in percent.
 */
interface ProgressListener
{
	void onProgress(int percent);
}
