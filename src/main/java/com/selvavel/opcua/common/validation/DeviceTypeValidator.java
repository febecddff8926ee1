/*
 * Validates a device type and normalises it in place: it HTML-escapes text fields, fills
 * subscription defaults and checks limits and browse paths in the mapping lists. validateParameter
 * runs six checks through vavr Validation.combine, which gathers every error message instead of
 * stopping at the first. On success, ap hands the six results to update, which writes them back
 * into the same object. The checks change the input even when the overall result is invalid.
 */
package com.selvavel.opcua.common.validation;

import c8y.ua.data.BrowsePathProperty;
import c8y.ua.data.BrowsePathSubscription;
import c8y.ua.data.SubscriptionParameters;
import c8y.ua.data.SubscriptionType;

import com.selvavel.opcua.common.model.mapping.DeviceType;
import com.selvavel.opcua.common.model.mapping.DeviceTypeMappingEntry;
import com.selvavel.opcua.common.model.mapping.UaEventMapping;
import com.prosysopc.ua.stack.core.DeadbandType;

import io.vavr.collection.Seq;
import io.vavr.control.Try;
import io.vavr.control.Validation;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class DeviceTypeValidator {

    /**
     * Inclusive upper bound for samplingRate; 604800001 is rejected.
     */
    private static final int MAX_SAMPLING_RATE = 604800000;

    /**
     * Inclusive upper bound for an optional queueSize.
     */
    private static final int MAX_QUEUE_SIZE = 1000000;
    /**
     * Message used both for a null device type and for an empty name.
     */
    public String emptyDeviceTypeName = "deviceType name cannot be empty";

    public Validation<Seq<String>, DeviceType> validateParameter(DeviceType deviceType) {

        // Returns before combine, because its arguments dereference deviceType.
        if (Objects.isNull(deviceType)) {
            return Validation.invalid(io.vavr.collection.List.of(emptyDeviceTypeName));
        }
        // Arguments run in order, so the name is escaped before getName is read and validateEmpty
        // sees the escaped value. Try.of(...).getOrNull turns a throwing getter into null, which
        // validateLists accepts as valid.
        return Validation
                .combine(
                        validateAndSanitizeRequest(deviceType),
                        validateEmpty(deviceType.getName()),
                        validateSubscriptionType(deviceType.getSubscriptionType()),
                        validateLists(Try.of(deviceType::getMappings).getOrNull()),
                        validateLists(Try.of(deviceType::getUaEventMappings).getOrNull()),
                        validateLists(Try.of(deviceType::getOverriddenSubscriptions).getOrNull())
                ).ap(this::update);
    }

    private Validation<String, String> validateEmpty(String value) {
        return StringUtils.isEmpty(value) ? Validation.invalid(emptyDeviceTypeName)
                : Validation.valid(value);
    }

    private Validation<String, DeviceType> validateAndSanitizeRequest(DeviceType deviceType) {
        if (Objects.isNull(deviceType)) {
            return Validation.invalid(emptyDeviceTypeName);
        }
        // Escapes the caller's object directly, so validating the same object twice escapes twice:
        // "&" becomes "&amp;" and then "&amp;amp;".
        deviceType.setName(escapeHtml(deviceType.getName()));
        deviceType.setDescription(escapeHtml(deviceType.getDescription()));
        deviceType.setReferencedRootNodeId(escapeHtml(deviceType.getReferencedRootNodeId()));
        deviceType.setReferencedServerId(escapeHtml(deviceType.getReferencedServerId()));
        deviceType.setReferencedServerName(escapeHtml(deviceType.getReferencedServerName()));
        return Validation.valid(deviceType);
    }

    private String escapeHtml(String value) {
        if (value != null) {
            value = StringEscapeUtils.escapeHtml(value);
        }
        return value;
    }

    private Validation<String, SubscriptionType> validateSubscriptionType(SubscriptionType subscriptionType) {
        // A missing subscription type, or one without a type string, becomes
        // SubscriptionType.none().
        if (Objects.isNull(subscriptionType) || Objects.isNull(subscriptionType.getType())) {
            return Validation.valid(SubscriptionType.none());
        }
        // "CyclicRead" must match exactly and needs a rate; types other than this and
        // "Subscription" pass unchecked.
        if (subscriptionType.getType().equals("CyclicRead") && (Objects.isNull(subscriptionType.getCyclicReadParameters()) || Objects.isNull(subscriptionType.getCyclicReadParameters().getRate()))) {
            return Validation.invalid("cyclicReadParameters in subscriptionType cannot be null");
        }
        if (subscriptionType.getType().equalsIgnoreCase("Subscription")) {
            if (Objects.isNull(subscriptionType.getSubscriptionParameters())) {
                return Validation.invalid("subscriptionParameters cannot be null");
            }
            SubscriptionParameters subscriptionParameters = subscriptionType.getSubscriptionParameters();
            // Checks return on the first failure, so each subscription type yields at most one
            // message; for example, a samplingRate of 0 gives only the "0 or less" error.
            if (Objects.isNull(subscriptionParameters.getSamplingRate())) {
                return Validation.invalid("samplingRate in subscriptionType.subscriptionParameters cannot be null");
            }
            if (subscriptionParameters.getSamplingRate() <= 0) {
                return Validation.invalid("samplingRate in subscriptionType.subscriptionParameters cannot be 0 or less");
            }
            if (subscriptionParameters.getSamplingRate() > MAX_SAMPLING_RATE) {
                return Validation.invalid("samplingRate in subscriptionType.subscriptionParameters cannot exceed "+MAX_SAMPLING_RATE);
            }
            // When a queueSize is present it must lie between 1 and 1000000.
            if (Objects.nonNull(subscriptionParameters.getQueueSize())) {
                if (subscriptionParameters.getQueueSize() <= 0) {
                    return Validation.invalid("queueSize in subscriptionType.subscriptionParameters cannot be 0 or less");
                } else if (subscriptionParameters.getQueueSize() > MAX_QUEUE_SIZE) {
                    return Validation.invalid("queueSize in subscriptionType.subscriptionParameters cannot exceed "+MAX_QUEUE_SIZE);
                }
            }
            // A deadband value is required and must be non-zero unless the deadband type is absent
            // or equals None ignoring case; for example, a non-None type with value 0 is rejected.
            if (Objects.nonNull(subscriptionParameters.getDeadbandType()) && !subscriptionParameters.getDeadbandType().equalsIgnoreCase(DeadbandType.None.name()) && (Objects.isNull(subscriptionParameters.getDeadbandValue()) || subscriptionParameters.getDeadbandValue() == 0)) {
                return Validation.invalid("deadBandValue cannot be null or 0");
            }
            // Defaults are written into the object only after every limit check has passed.
            if (StringUtils.isBlank(subscriptionParameters.getDataChangeTrigger())) {
                subscriptionParameters.setDataChangeTrigger("StatusValue");
            }
            if (Objects.isNull(subscriptionParameters.getDiscardOldest())) {
                subscriptionParameters.setDiscardOldest(true);
            }
        }
        return Validation.valid(subscriptionType);
    }

    /**
     * Counts entries whose browse path is null, contains null or contains an empty string.
     * typeError keeps only the last event-type message. For example, two bad paths plus an event
     * with a null id give "At least 2 entry(ies) has(ve) a not valid browsePath. The eventTypeId
     * cannot be null.", and an id error alone reports 0 entries. A null list is valid and reaches
     * update as null.
     */
    private <T extends BrowsePathProperty> Validation<String, List<T>> validateLists(List<T> propertyList) {
        if (Objects.nonNull(propertyList)) {
            int errCount = 0;
            String typeError = "";
            for (T sub : propertyList) {
                if (Objects.isNull(sub.getBrowsePath()) || sub.getBrowsePath().contains(null) || !sub.getBrowsePath().parallelStream().allMatch(s -> StringUtils.isNoneEmpty(s))) {
                    errCount++;
                    continue;
                }
                // Entries with a bad browse path skip this step through continue, so their event
                // or subscription checks never run.
                if (sub instanceof UaEventMapping) {
                    if (Objects.isNull(((UaEventMapping) sub).getEventTypeId())) {
                        typeError = " The eventTypeId cannot be null.";
                    } else {
                        if (((UaEventMapping) sub).getEventTypeId().isEmpty()) {
                            typeError = " The eventTypeId cannot be empty.";
                        }
                    }
                } else if (sub instanceof BrowsePathSubscription) {
                    // An absent or empty subscription type on an entry is replaced in place with
                    // none.
                    if (Objects.isNull(((BrowsePathSubscription) sub).getSubscriptionType()) || Objects.isNull(((BrowsePathSubscription) sub).getSubscriptionType().getType()) || ((BrowsePathSubscription) sub).getSubscriptionType().getType().isEmpty()) {
                        ((BrowsePathSubscription) sub).setSubscriptionType(SubscriptionType.none());
                    }
                }
            }
            return errCount > 0 || !typeError.isEmpty() ? Validation.invalid("At least " + errCount + " entry(ies) has(ve) a not valid browsePath." + typeError) : Validation.valid(propertyList);
        }
        return Validation.valid(null);
    }

    /**
     * Parameters arrive in combine's argument order. The name is the escaped one, and a null list
     * from validateLists clears that list on the device type.
     */
    private DeviceType update(DeviceType deviceType, String name, SubscriptionType subscriptionType, List<DeviceTypeMappingEntry> mappings, List<UaEventMapping> uaEventMappings, List<BrowsePathSubscription> overriddenSubscriptions) {
        deviceType.setName(name);
        deviceType.setMappings(mappings);
        deviceType.setSubscriptionType(subscriptionType);
        deviceType.setOverriddenSubscriptions(overriddenSubscriptions);
        deviceType.setUaEventMappings(uaEventMappings);
        return deviceType;
    }

}
