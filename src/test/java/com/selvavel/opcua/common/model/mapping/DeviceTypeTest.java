/*
 * Checks how a device type keeps its node mappings. Entries are added and removed by browse path
 * and indexed into maps keyed by that path, and the regex and namespace-table flags follow
 * whichever entries and fields are set. The second test writes a populated device type with the
 * shared JSON helper and parses it back. It then checks that the nested typed objects and the
 * timestamp survive the trip.
 */
package com.selvavel.opcua.common.model.mapping;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvavel.model.JSONBase;
import com.selvavel.opcua.common.model.mapping.action.HttpPostAction;
import com.selvavel.opcua.common.model.mapping.action.MeasurementCreation;

import c8y.ua.data.BrowsePathSubscription;
import c8y.ua.data.SubscriptionType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class DeviceTypeTest {

    /**
     * Builds a mapping entry holding only the given browse path and a measurement creation with
     * fixed arguments T and C. Two calls with the same path therefore collide on the same key.
     */
    private static DeviceTypeMappingEntry entry(String... path) {
        return DeviceTypeMappingEntry.builder().browsePath(Arrays.asList(path))
                .measurementCreation(new MeasurementCreation("T", "C")).build();
    }

    @Test
    void addsRemovesAndIndexesMappingsByBrowsePath() {
        DeviceType type = new DeviceType();
        assertThat(type.addMappingEntry(entry("2:Boiler", "2:Temp"))).isTrue();
        // A second entry with an equal browse path is rejected and addMappingEntry returns false,
        // so a type holds at most one mapping per path.
        assertThat(type.addMappingEntry(entry("2:Boiler", "2:Temp"))).isFalse();
        type.addMappingEntry(entry("2:Boiler", "regex:Valve[0-9]"));
        type.setUaEventMappings(Collections.singletonList(UaEventMapping.builder().eventTypeId("i=2041")
                .browsePath(Arrays.asList("2:Boiler")).build()));

        // Map keys are the whole browse path as a list, not its last segment; the two mapping keys
        // here differ only in their second segment.
        assertThat(type.mappingsAsMap()).containsOnlyKeys(Arrays.asList("2:Boiler", "2:Temp"), Arrays.asList("2:Boiler", "regex:Valve[0-9]"));
        assertThat(type.uaEventMappingsAsMap().get(Arrays.asList("2:Boiler")).getEventTypeId()).isEqualTo("i=2041");
        // The regex flag is derived from the entries. It is true while some path segment carries
        // the regex prefix, and it drops to false once that entry is removed, leaving one mapping.
        assertThat(type.isRegexUsed()).isTrue();
        type.removeMappingEntry(Arrays.asList("2:Boiler", "regex:Valve[0-9]"));
        assertThat(type.isRegexUsed()).isFalse();
        assertThat(type.getMappings()).hasSize(1);
        // A null namespace table counts as absent, while an empty list already counts as present.
        assertThat(type.hasReferenceNamespaceTable()).isFalse();
        type.setReferencedNamespaceTable(Collections.emptyList());
        assertThat(type.hasReferenceNamespaceTable()).isTrue();
    }

    @Test
    void roundTripsThroughJsonWithTypedListsAndLastUpdated() {
        DeviceType type = new DeviceType();
        type.setName("Boiler");
        type.addMappingEntry(entry("2:Boiler", "2:Temp"));
        type.getMappings().get(0).setCustomAction(HttpPostAction.builder().endpoint("http://localhost/x").build());
        type.setOverriddenSubscriptions(Collections.singletonList(new BrowsePathSubscription(Arrays.asList("2:Boiler"),
                new SubscriptionType("CyclicRead", new SubscriptionType.CyclicReadParameters(5), null))));
        type.setLastUpdated(new DateTime(2026, 1, 2, 3, 4, DateTimeZone.UTC));

        String json = JSONBase.getJSON().forValue(type);
        DeviceType back = JSONBase.getJSONParser().parse(DeviceType.class, json);

        // The timestamp is written as a UTC ISO string with milliseconds, and the derived regex
        // flag is not written at all.
        assertThat(json).contains("\"lastUpdated\":\"2026-01-02T03:04:00.000Z\"").doesNotContain("regexUsed");
        assertThat(back).isEqualTo(type);
        List<DeviceTypeMappingEntry> mappings = back.getMappings();
        assertThat(mappings.get(0).getMeasurementCreation().getSeries()).isEqualTo("T");
        assertThat(mappings.get(0).getCustomAction().getEndpoint()).isEqualTo("http://localhost/x");
        assertThat(back.getOverriddenSubscriptions().get(0).getSubscriptionType().getCyclicReadParameters().getRate()).isEqualTo(5);
        // Compares epoch milliseconds rather than DateTime objects, because Joda equality also
        // compares zones and a parsed value may name the same instant in another zone.
        assertThat(back.getLastUpdated().getMillis()).isEqualTo(type.getLastUpdated().getMillis());
        // No subscription type was set, yet the parsed type reports None.
        assertThat(back.getSubscriptionType().getType()).isEqualTo("None");
    }
}
