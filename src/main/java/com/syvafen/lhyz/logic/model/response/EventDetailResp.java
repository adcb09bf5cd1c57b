/*
 * Wraps one EventItem read from the response's "data" object, and the field stays null when no
 * event is returned.
 */
package com.syvafen.lhyz.logic.model.response;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.EventItem;

/**
 * 环保活动明细
 */
public class EventDetailResp extends CommonResp {

	private static final long serialVersionUID = 1L;

	@SerializedName("data")
	private EventItem eventItem = null;

	public EventItem getEventItem() {
		return eventItem;
	}

	public void setEventItem(EventItem eventItem) {
		this.eventItem = eventItem;
	}
}
