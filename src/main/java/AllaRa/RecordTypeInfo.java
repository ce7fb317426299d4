package AllaRa;

/**
 * A DNS record type: its name and the names of its fields, in record order.
 */
class RecordTypeInfo
{
	String name;
	String[] fieldNames;
	int fieldCount;

	RecordTypeInfo(String name, String[] fieldNames)
	{
		this.name = name;
		this.fieldNames = fieldNames;
		this.fieldCount = fieldNames.length;
	}
}
