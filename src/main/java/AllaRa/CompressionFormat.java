package AllaRa;

/**
 * The content codings the HTTP engine decodes.
 */
class CompressionFormat
{
	static final int GZIP = 1;
	static final int DEFLATE = 2;
}
