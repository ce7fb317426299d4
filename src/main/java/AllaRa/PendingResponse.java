package AllaRa;

/**
 * The response a request waits for, by message id; completed once it has arrived.
 */
class PendingResponse
{
	int messageId;
	boolean completed = false;

	PendingResponse(int messageId)
	{
		this.messageId = messageId;
	}
}
