package com.selvavel.opcua.common.model.mapping;

import c8y.ua.data.BrowsePathSubscription;
import c8y.ua.data.SubscriptionType;

import com.selvavel.model.DateTimeConverter;
import com.selvavel.rest.representation.AbstractExtensibleRepresentation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.joda.time.DateTime;
import org.springframework.util.CollectionUtils;
import org.svenson.JSONProperty;
import org.svenson.JSONTypeHint;
import org.svenson.converter.JSONConverter;

/**
 * Builder-made instances skip the field initializers below, so subscriptionType and
 * overriddenSubscriptions stay null unless set; the no-args constructor applies the defaults.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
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

    @Getter
    @Setter
    private SubscriptionType subscriptionType = SubscriptionType.none();

    @Getter
    @Setter
    private List<BrowsePathSubscription> overriddenSubscriptions = new LinkedList<>();


    private List<UaEventMapping> uaEventMappings;

    private boolean enabled = false;

    private ApplyConstraints applyConstraints;

    /**
     * Left out of equals and hashCode, so copies that differ only in update time compare equal.
     */
    @EqualsAndHashCode.Exclude
    private DateTime lastUpdated;


    /**
     * Duplicates are judged by browse path alone, so an entry whose path is already present is
     * rejected with false even if its actions differ. A null list is created on first add.
     */
    public boolean addMappingEntry(DeviceTypeMappingEntry mappingEntry){
        if(Objects.isNull(mappings)){
            mappings = new ArrayList<>();
        }
        if(mappings.contains(mappingEntry)){
            return false;
        }
        mappings.add(mappingEntry);
        return true;
    }

    /**
     * Does nothing when the list is null or empty. Removes at most one entry whose path equals the
     * given list element by element, in order.
     */
    public void removeMappingEntry(List<String> browsePath) {
        if (!CollectionUtils.isEmpty(mappings)) {
            Optional<DeviceTypeMappingEntry> found = mappings.stream().filter(entry -> entry.getBrowsePath().equals(browsePath)).findAny();
            found.ifPresent(deviceTypeMappingEntry -> mappings.remove(deviceTypeMappingEntry));
        }
    }

    /**
     * The element type hint lets svenson build mapping entries, not plain maps, when parsing JSON.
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

    @JSONTypeHint(BrowsePathSubscription.class)
    @JSONProperty(ignoreIfNull = true)
    public List<BrowsePathSubscription> getOverriddenSubscriptions() {
        return overriddenSubscriptions;
    }

    @JSONConverter(type = DateTimeConverter.class)
    public DateTime getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Not written as a JSON property. An empty table also counts as present, since only null
     * counts as absent.
     */
    @JSONProperty(ignore = true)
    public boolean hasReferenceNamespaceTable() {
        if (referencedNamespaceTable != null) {
            return true;
        } else {
            return false;
        }
    }

}
