package net.cyneria.android.meteo;

/**
 * A spinner entry: the code the app keeps and the label the spinner shows.
 */
class SpinnerOption {
	public String code;
	public String label;

	public SpinnerOption(String code, String label) {
		this.code = code;
		this.label = label;
	}

	@Override
	public String toString() {
		// The spinner's adapter shows toString, so it shows the label while code stays with the
		// entry.
		return label;
	}
}
