/*
 * Holds the settings that map the OPC-UA nodes under one root node of a server onto platform
 * objects: browse-path mapping entries, event mappings, subscription settings, apply constraints
 * and a processing mode. Lombok supplies the constructors, a builder that can also copy an
 * instance, equals/hashCode without the superclass state, and the accessors that are not written
 * out here. The explicit getters and setters carry svenson annotations, so JSON arrays are read
 * back with the right element class and helper queries stay out of the JSON. Helper methods add
 * and remove mapping entries, index mappings by browse path and report whether any browse path
 * segment uses a regex.
 */
package com.selvavel.opcua.common.model.mapping;

import c8y.ua.data.BrowsePathProperty;
import c8y.ua.data.BrowsePathSubscription;
import c8y.ua.data.SubscriptionType;

import com.selvavel.model.DateTimeConverter;
import com.selvavel.model.cep.ProcessingMode;
import com.selvavel.opcua.client.NodeIds;
import com.selvavel.rest.representation.AbstractExtensibleRepresentation;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.joda.time.DateTime;
import org.springframework.util.CollectionUtils;
import org.svenson.JSONProperty;
import org.svenson.JSONTypeHint;
import org.svenson.converter.JSONConverter;

/**
 * Represents a device type that contains all relevant information for transforming OPC-UA nodes to  Selvavel
 * IoT objects.
 *
 * @see DeviceTypeMappingEntry
 */
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor(access = AccessLevel.PUBLIC)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Builder(builderClassName = "DeviceTypeBuilder", toBuilder = true)
public class DeviceType extends AbstractExtensibleRepresentation {

    private String id;
    @NotNull(message = "Device type name must not be empty")
    private String name;

    private String description;

    private String referencedServerId;

    private String referencedServerName;

    private String referencedRootNodeId;

    private List<String> referencedNamespaceTable;
    private List<DeviceTypeMappingEntry> mappings;

    /**
     * These initializers apply to objects made with the no-args constructor: the subscription type
     * starts as none and the overridden subscriptions start as an empty list.
     */
    private SubscriptionType subscriptionType = SubscriptionType.none();

    private List<BrowsePathSubscription> overriddenSubscriptions = new LinkedList<>();

    private List<UaEventMapping> uaEventMappings;

    private boolean enabled = false;

    private ApplyConstraints applyConstraints;

    private ProcessingMode processingMode;

    /**
     * Left out of equals/hashCode, so two device types that differ only in update time compare
     * equal.
     */
    @EqualsAndHashCode.Exclude
    private DateTime lastUpdated;

    /**
     * Creates the list on first use. A duplicate is detected through
     * DeviceTypeMappingEntry.equals, and the method then returns false without adding. For
     * example, adding the same entry twice returns true and then false, and the list keeps one
     * copy.
     */
    public boolean addMappingEntry(DeviceTypeMappingEntry mappingEntry) {
        if (Objects.isNull(mappings)) {
            mappings = new ArrayList<>();
        }
        if (mappings.contains(mappingEntry)) {
            return false;
        }
        mappings.add(mappingEntry);
        return true;
    }

    /**
     * Does nothing when mappings is null or empty. Paths are compared with List.equals, which
     * checks each element in order. Only the one entry returned by findAny is removed, so if
     * several entries share a path, the others stay.
     */
    public void removeMappingEntry(final List<String> browsePath) {
        if (!CollectionUtils.isEmpty(mappings)) {
            Optional<DeviceTypeMappingEntry> found = mappings.stream().filter(entry -> entry.getBrowsePath().equals(browsePath)).findAny();
            found.ifPresent(mappings::remove);
        }
    }

    /**
     * The type hint tells svenson which class to build for each element of the JSON array.
     */
    @JSONTypeHint(DeviceTypeMappingEntry.class)
    public List<DeviceTypeMappingEntry> getMappings() {
        return mappings;
    }

    @JSONTypeHint(UaEventMapping.class)
    public List<UaEventMapping> getUaEventMappings() {
        return uaEventMappings;
    }

    @JSONTypeHint(DeviceTypeMappingEntry.class)
    public void setMappings(List<DeviceTypeMappingEntry> mappings) {
        this.mappings = mappings;
    }

    public SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    /**
     * ignoreIfNull leaves the property out of the JSON when the list is null; an empty list is
     * still written.
     */
    @JSONTypeHint(BrowsePathSubscription.class)
    @JSONProperty(ignoreIfNull = true)
    public List<BrowsePathSubscription> getOverriddenSubscriptions() {
        return overriddenSubscriptions;
    }

    public void setOverriddenSubscriptions(List<BrowsePathSubscription> overriddenSubscriptions) {
        this.overriddenSubscriptions = overriddenSubscriptions;
    }

    @JSONConverter(type = DateTimeConverter.class)
    public DateTime getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(DateTime lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Checks only for null, so an empty table still counts as present.
     */
    @JSONProperty(ignore = true)
    public boolean hasReferenceNamespaceTable() {
        return referencedNamespaceTable != null;
    }

    @JSONProperty(ignore = true)
    @JsonIgnore
    public boolean isRegexUsed() {
        // Mapping entries are checked first, and event mappings are checked only if no mapping
        // entry uses a regex.
        return isRegexUsed(mappings) || isRegexUsed(uaEventMappings);
    }

    @JSONProperty(ignore = true)
    @JsonIgnore
    public Map<List<String>, DeviceTypeMappingEntry> mappingsAsMap() {
        if (CollectionUtils.isEmpty(mappings)) {
            return Collections.emptyMap();
        }
        // Collectors.toMap throws IllegalStateException if two entries share a browse path. When
        // there are no mappings, the method returns the shared immutable empty map.
        return mappings.stream().collect(Collectors.toMap(BrowsePathProperty::getBrowsePath, entry -> entry));
    }

    @JSONProperty(ignore = true)
    @JsonIgnore
    public Map<List<String>, UaEventMapping> uaEventMappingsAsMap() {
        if (CollectionUtils.isEmpty(uaEventMappings)) {
            return Collections.emptyMap();
        }
        // Behaves the same as mappingsAsMap, including the exception on duplicate browse paths.
        return uaEventMappings.stream().collect(Collectors.toMap(BrowsePathProperty::getBrowsePath, entry -> entry));
    }

    @JSONProperty(ignore = true)
    @JsonIgnore
    public boolean hasApplyConstraints() {
        return Objects.nonNull(applyConstraints);
    }

    /**
     * Returns true at the first entry that has any path segment for which NodeIds.isRegexUsed is
     * true. It returns false for a null or empty collection.
     */
    private boolean isRegexUsed(Collection<? extends BrowsePathProperty> mappings) {
        if (CollectionUtils.isEmpty(mappings)) {
            return false;
        }
        for (BrowsePathProperty entry : mappings) {
            if (entry.getBrowsePath().stream().anyMatch(NodeIds::isRegexUsed)) {
                return true;
            }
        }
        return false;
    }
}
