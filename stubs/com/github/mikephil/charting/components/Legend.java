// Stand-in for MPAndroidChart's Legend: the shape drawn beside the data set's label.
package com.github.mikephil.charting.components;

public class Legend {

	public enum LegendForm {
		SQUARE, LINE
	}

	private LegendForm form = LegendForm.SQUARE;

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public LegendForm getForm() {
		return form;
	}
}
