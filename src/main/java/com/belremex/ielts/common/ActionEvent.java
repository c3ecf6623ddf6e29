package com.belremex.ielts.common;

/**
 * A request from a screen to FilmController: the action, the screen that waits for the answer,
 * and the action's data.
 */
public class ActionEvent {
	public int action;
	public Object sender;
	public Object viewData;
}
