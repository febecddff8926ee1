/*
 * Wraps a list of events as a JSON object with an events property. The list starts empty, not
 * null.
 */
package com.selvavel.rest.representation.event;

import com.selvavel.rest.representation.BaseResourceRepresentation;

import java.util.ArrayList;
import java.util.List;

import org.svenson.JSONTypeHint;

public class EventCollectionRepresentation extends BaseResourceRepresentation {

    private List<EventRepresentation> events = new ArrayList<>();

    public List<EventRepresentation> getEvents() {
        return events;
    }

    /**
     * The type hint makes svenson build EventRepresentation elements when parsing.
     */
    @JSONTypeHint(EventRepresentation.class)
    public void setEvents(List<EventRepresentation> events) {
        this.events = events;
    }
}
