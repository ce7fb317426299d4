package AllaRa;

/**
 * Key sizes in bits from a minimum to a maximum in steps of a fixed size.
 */
public class KeySizeRange {

	private int minSize;
	private int maxSize;
	private int stepSize;

	public KeySizeRange(int minSize, int maxSize, int stepSize) {
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.stepSize = stepSize;
	}

	public int getMinSize() {
		return minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getStepSize() {
		return stepSize;
	}
}
