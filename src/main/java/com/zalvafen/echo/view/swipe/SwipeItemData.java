package com.zalvafen.echo.view.swipe;

/**
 * Holds two text lines and a selection flag. No field is checked, so any of them may be null.
 */
public class SwipeItemData {

	private String firstText;
	
	private String secondText;

	private boolean selected;

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return the secondText
	 */
	public String getSecondText() {
		return secondText;
	}

	/**
	 * @param secondText the secondText to set
	 */
	public void setSecondText(String secondText) {
		this.secondText = secondText;
	}

	/**
	 * @return the firstText
	 */
	public String getFirstText() {
		return firstText;
	}

	/**
	 * @param firstText the firstText to set
	 */
	public void setFirstText(String firstText) {
		this.firstText = firstText;
	}

}
