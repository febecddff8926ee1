/*
 * Describes a mapping action that creates a measurement. Series and fragment names come from the
 * configured fields, or are derived from a node identifier when those are blank, and copy rebuilds
 * the action with its type and properties.
 */
package com.selvavel.opcua.common.model.mapping.action;

import org.apache.commons.lang.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = true)
@ToString
public class MeasurementCreation extends MappingAction {
    private String series;
    private String fragmentName;
    private String unit;

    /**
     * Leaves fragmentName null, so getFragmentName always derives the name from the node
     * identifier.
     */
    public MeasurementCreation(String series, String unit) {
        this.series = series;
        this.unit = unit;
    }

    public String getSeriesName(String uaNodeIdentifier) {
        if (!StringUtils.isBlank(series))
            return series.trim();

        // Non-alphanumerics are stripped, e.g. "ns=2;s=Temp.1" becomes "series_ns2sTemp1".
        return "series_" + simplify(uaNodeIdentifier);
    }

    public String getFragmentName(String uaNodeIdentifier) {
        if (!StringUtils.isBlank(fragmentName))
            return fragmentName.trim();

        return "measurement_" + simplify(uaNodeIdentifier);
    }

    private String simplify(String uaNodeIdentifier) {
        return uaNodeIdentifier.replaceAll("[^a-zA-Z0-9]", "");
    }

    @Override
    public MeasurementCreation copy() {
        final var newInstance = new MeasurementCreation(series, fragmentName, unit);
        // The all-args constructor sets only this class's fields, so type and properties are
        // copied separately.
        newInstance.setType(getType());

        for (final var attrKey : propertyNames()) {
            newInstance.setProperty(attrKey, getProperty(attrKey));
        }

        return newInstance;
    }
}
