/*
 * Checks the two mapping action classes. One part covers how a measurement creation picks series
 * and fragment names for a node. The other covers how an HTTP post action keeps its type, fields
 * and dynamic properties when copied.
 */
package com.selvavel.opcua.common.model.mapping;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvavel.opcua.common.model.mapping.action.HttpPostAction;
import com.selvavel.opcua.common.model.mapping.action.MeasurementCreation;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class MappingActionsTest {

    @Test
    void measurementNamesFallBackToTheNodeIdAndCopiesAreEqual() {
        // Explicit names are trimmed before use, so the padded T and c8y_Temp come back bare
        // whatever node id is passed.
        MeasurementCreation named = new MeasurementCreation(" T ", " c8y_Temp ", "C");
        MeasurementCreation derived = new MeasurementCreation(null, "C");
        derived.setType("measurement");
        derived.setProperty("scale", 2);

        assertThat(named.getSeriesName("ns=2;s=x")).isEqualTo("T");
        assertThat(named.getFragmentName("ns=2;s=x")).isEqualTo("c8y_Temp");
        // With no series given, the name is built from the node id with its punctuation dropped.
        // ns=2;s=Temp.1 loses its = ; and . characters to give ns2sTemp1, prefixed with series_.
        // The fragment name below uses the same id part after measurement_.
        assertThat(derived.getSeriesName("ns=2;s=Temp.1")).isEqualTo("series_ns2sTemp1");
        assertThat(derived.getFragmentName("ns=2;s=Temp.1")).isEqualTo("measurement_ns2sTemp1");
        MeasurementCreation copy = derived.copy();
        // The copy is a distinct object that is still equal, and it keeps the dynamic scale
        // property.
        assertThat(copy).isEqualTo(derived).isNotSameAs(derived);
        assertThat(copy.getProperty("scale")).isEqualTo(2);
    }

    @Test
    void httpPostTypeDefaultsAndCopiesKeepDynamicProperties() {
        HttpPostAction action = new HttpPostAction("http://localhost/hook", Collections.singletonMap("X", "1"), "{}");
        action.setProperty("retries", 3);
        // The type reads HttpPost without ever being set. After setType, both the action and a
        // fresh copy carry the new type.
        assertThat(action.getType()).isEqualTo("HttpPost");

        HttpPostAction copy = action.copy();
        assertThat(copy.getType()).isEqualTo("HttpPost");
        assertThat(copy.getEndpoint()).isEqualTo("http://localhost/hook");
        assertThat(copy.getProperty("retries")).isEqualTo(3);
        assertThat(copy).isEqualTo(action);
        action.setType("Custom");
        assertThat(action.getType()).isEqualTo("Custom");
        assertThat(action.copy().getType()).isEqualTo("Custom");
    }
}
