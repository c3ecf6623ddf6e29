package com.belremex.ielts.common;

/**
 * FilmController's answer to an ActionEvent: the result, or a message when there is none.
 */
public class ModelEvent {
	private final ActionEvent actionEvent;
	private final Object modelData;
	private final String modelMessage;

	public ModelEvent(ActionEvent actionEvent, Object modelData, String modelMessage) {
		this.actionEvent = actionEvent;
		this.modelData = modelData;
		this.modelMessage = modelMessage;
	}

	public ActionEvent getActionEvent() {
		return actionEvent;
	}

	public Object getModelData() {
		return modelData;
	}

	public String getModelMessage() {
		return modelMessage;
	}
}
