package AllaRa;

import java.util.Hashtable;

/**
 * Fills the RSS property tables.
 */
class TableUtil
{
	static void put(Hashtable table, String name, PropertySpec spec)
	{
		table.put(name, spec);
	}
}
