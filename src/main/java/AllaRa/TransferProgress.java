package AllaRa;

/**
 * Progress of one direction of a ConnectionBase's transfer.
 */
class TransferProgress
{
}
