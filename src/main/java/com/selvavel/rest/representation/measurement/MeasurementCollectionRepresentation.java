/*
 * Wraps a page of measurements for JSON. The list starts empty, not null, and the setter's type
 * hint makes the svenson parser build each element as a measurement representation.
 */
package com.selvavel.rest.representation.measurement;

import com.selvavel.rest.representation.BaseResourceRepresentation;

import java.util.ArrayList;
import java.util.List;

import org.svenson.JSONTypeHint;

public class MeasurementCollectionRepresentation extends BaseResourceRepresentation {

    private List<MeasurementRepresentation> measurements = new ArrayList<>();

    public List<MeasurementRepresentation> getMeasurements() {
        return measurements;
    }

    @JSONTypeHint(MeasurementRepresentation.class)
    public void setMeasurements(List<MeasurementRepresentation> measurements) {
        this.measurements = measurements;
    }
}
