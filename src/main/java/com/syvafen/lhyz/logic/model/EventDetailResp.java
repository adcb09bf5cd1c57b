/*
 * Gson response model that binds the "data" object to a single EventItem and inherits the shared
 * response fields from CommonResp.
 */
package com.syvafen.lhyz.logic.model;

import com.google.gson.annotations.SerializedName;
import com.syvafen.lhyz.logic.model.response.CommonResp;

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
