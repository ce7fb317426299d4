package AllaRa;

/**
 * A filter a control may hand its certificate and status notices to before its listener.
 */
interface MatchingFilter extends ResourceListener
{
	void reset();
}
