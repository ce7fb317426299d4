package AllaRa;

/**
 * A property with a value and a unit.
 * 
 */

public class ValuedProperty extends ValuePairBase {

	/**
	 * The value, unit and third slot all start as empty strings.
	 */
	public ValuedProperty() {
		this("", "", "");
	}

	/**
	 * The name argument goes into the first slot, which is the slot getValue returns.
	 */
	public ValuedProperty(String name) {
		this(name, "", "");
	}
	
	public ValuedProperty(String value, String value2, String value3) {
		super(value, value2, value3);
	}
	
	/**
	 * The value or contents of this property.
	 */
	public String getValue() {
		return this.getFirst();
	}

	
	/**
	 * The value or contents of this property.
	 */
	public void setValue(String value) {
		this.setFirst(value);
	}
		
	
	/**
	 * The unit description of this property.
	 */
	public String getUnit() {
		return this.getSecond();
	}
	
	
	/**
	 * The unit description of this property. 
	 */
	public void setUnit(String value) {
		this.setSecond(value);
	}
	
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}
