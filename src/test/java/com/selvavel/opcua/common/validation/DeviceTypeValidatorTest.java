/*
 * Checks the device type validator, which returns either a sanitized device type or a list of
 * error messages. A valid type comes back with its name HTML-escaped and its unset subscription
 * fields filled with defaults. Each invalid subscription parameter yields its own message, and
 * several invalid parts of one type are all reported in a fixed order.
 */
package com.selvavel.opcua.common.validation;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvavel.opcua.common.model.mapping.DeviceType;
import com.selvavel.opcua.common.model.mapping.DeviceTypeMappingEntry;
import com.selvavel.opcua.common.model.mapping.UaEventMapping;

import c8y.ua.data.BrowsePathSubscription;
import c8y.ua.data.SubscriptionParameters;
import c8y.ua.data.SubscriptionType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class DeviceTypeValidatorTest {

    private final DeviceTypeValidator validator = new DeviceTypeValidator();

    /**
     * Builds subscription parameters from sampling rate, queue size and deadband type and value,
     * leaving the last two arguments null so the defaults checked in the first test apply.
     */
    private static SubscriptionParameters parameters(Integer samplingRate, Integer queueSize, String deadbandType, Double deadbandValue) {
        return new SubscriptionParameters(samplingRate, queueSize, deadbandType, deadbandValue, null, null);
    }

    /**
     * Uses an HTML-tagged name so the escaping shows, and a subscription type of kind Subscription
     * with the given parameters.
     */
    private static DeviceType withSubscription(SubscriptionParameters parameters) {
        DeviceType type = new DeviceType();
        type.setName("<b>Boiler</b>");
        type.setSubscriptionType(new SubscriptionType("Subscription", null, parameters));
        return type;
    }

    @Test
    void validDeviceTypeComesBackSanitizedWithDefaults() {
        DeviceType type = withSubscription(parameters(1000, 10, "None", null));
        type.setOverriddenSubscriptions(Collections.singletonList(new BrowsePathSubscription(Arrays.asList("2:Temp"), null)));

        DeviceType valid = validator.validateParameter(type).get();

        assertThat(valid.getName()).isEqualTo("&lt;b&gt;Boiler&lt;/b&gt;");
        assertThat(valid.getSubscriptionType().getSubscriptionParameters().getDataChangeTrigger()).isEqualTo("StatusValue");
        assertThat(valid.getSubscriptionType().getSubscriptionParameters().getDiscardOldest()).isTrue();
        // An overriding subscription given without a type is filled in as None, and a type with no
        // subscription type at all gets None as well.
        assertThat(valid.getOverriddenSubscriptions().get(0).getSubscriptionType().getType()).isEqualTo("None");
        type.setSubscriptionType(null);
        assertThat(validator.validateParameter(type).get().getSubscriptionType().getType()).isEqualTo("None");
    }

    @Test
    void reportsEachInvalidSubscriptionParameter() {
        // Each case breaks one field, leaves the rest null and gets exactly one message back. A
        // null queue size or deadband is therefore accepted, while a null sampling rate is not.
        assertThat(errors(withSubscription(null))).containsExactly("subscriptionParameters cannot be null");
        assertThat(errors(withSubscription(parameters(null, null, null, null)))).containsExactly("samplingRate in subscriptionType.subscriptionParameters cannot be null");
        assertThat(errors(withSubscription(parameters(0, null, null, null)))).containsExactly("samplingRate in subscriptionType.subscriptionParameters cannot be 0 or less");
        // The first value above the limit named in the message fails; the queue size cases below
        // test zero and one above their limit the same way.
        assertThat(errors(withSubscription(parameters(604800001, null, null, null)))).containsExactly("samplingRate in subscriptionType.subscriptionParameters cannot exceed 604800000");
        assertThat(errors(withSubscription(parameters(1, 0, null, null)))).containsExactly("queueSize in subscriptionType.subscriptionParameters cannot be 0 or less");
        assertThat(errors(withSubscription(parameters(1, 1000001, null, null)))).containsExactly("queueSize in subscriptionType.subscriptionParameters cannot exceed 1000000");
        // An Absolute deadband needs a non-zero value, so 0.0 is rejected.
        assertThat(errors(withSubscription(parameters(1, null, "Absolute", 0.0)))).containsExactly("deadBandValue cannot be null or 0");
        DeviceType cyclic = new DeviceType();
        cyclic.setName("c");
        // CyclicRead parameters built with no arguments are reported with the same message as null
        // ones.
        cyclic.setSubscriptionType(new SubscriptionType("CyclicRead", new SubscriptionType.CyclicReadParameters(), null));
        assertThat(errors(cyclic)).containsExactly("cyclicReadParameters in subscriptionType cannot be null");
    }

    @Test
    void reportsSeveralInvalidPartsAtOnce() {
        DeviceType type = new DeviceType();
        type.setName("");
        type.setMappings(Arrays.asList(DeviceTypeMappingEntry.builder().browsePath(Arrays.asList("2:A", "")).build(),
                DeviceTypeMappingEntry.builder().build()));
        type.setUaEventMappings(Collections.singletonList(UaEventMapping.builder().browsePath(Arrays.asList("2:A")).eventTypeId("").build()));

        // Messages arrive in the order name, mappings, event mappings. The mapping message counts
        // both bad entries: one has an empty path segment and the other has no path.
        assertThat(errors(type)).containsExactly("deviceType name cannot be empty",
                "At least 2 entry(ies) has(ve) a not valid browsePath.",
                "At least 0 entry(ies) has(ve) a not valid browsePath. The eventTypeId cannot be empty.");
        // A null device type is reported the same way as one with no name.
        assertThat(errors(null)).containsExactly("deviceType name cannot be empty");
        assertThat(errors(new DeviceType())).containsExactly("deviceType name cannot be empty");
    }

    private Iterable<String> errors(DeviceType type) {
        return validator.validateParameter(type).getError();
    }
}
