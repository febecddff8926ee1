/*
 * Wraps a list of alarms as a JSON object with an alarms property. The list starts empty, not
 * null.
 */
package com.selvavel.rest.representation.alarm;

import com.selvavel.rest.representation.BaseResourceRepresentation;

import java.util.ArrayList;
import java.util.List;

import org.svenson.JSONTypeHint;

public class AlarmCollectionRepresentation extends BaseResourceRepresentation {

    private List<AlarmRepresentation> alarms = new ArrayList<>();

    public List<AlarmRepresentation> getAlarms() {
        return alarms;
    }

    /**
     * The type hint makes svenson build AlarmRepresentation elements when parsing.
     */
    @JSONTypeHint(AlarmRepresentation.class)
    public void setAlarms(List<AlarmRepresentation> alarms) {
        this.alarms = alarms;
    }
}
