package com.galdelin.polizei.bicyclePass.userData;

/**
 * A label and its text, one row of the owner's data.
 */
public class UserDataListData {
	private String title;
	private String text;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
