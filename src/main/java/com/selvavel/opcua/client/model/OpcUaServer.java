/*
 * Holds one OPC UA server entry tied to a gateway, with its client configuration, an optional
 * required interval, a namespace table and three status values: availability, connection status
 * and required availability. checkConfiguration validates the core fields in a fixed order and
 * then hands over to the ClientConfig's own check. Equality and hashing use only id, gatewayId,
 * name, requiredInterval and namespaceTable, so two entries that differ only in config or status
 * still compare equal.
 */
package com.selvavel.opcua.client.model;

import c8y.Availability;
import c8y.RequiredAvailability;
import c8y.ua.ClientConfig;

import com.selvavel.rest.representation.ResourceRepresentation;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.vavr.control.Either;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.util.StringUtils;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode
public class OpcUaServer implements Serializable, ResourceRepresentation {
    public static final String C8Y_CONNECTION_ATTR = "c8y_Connection";
    public static final String C8Y_CONNECTION_STATUS_ATTR = "status";

    private String id;
    private String gatewayId;
    private String name;
    private Integer requiredInterval;
    @EqualsAndHashCode.Exclude
    private ClientConfig config;
    @EqualsAndHashCode.Exclude
    private Availability availability;
    @EqualsAndHashCode.Exclude
    private Map<String, String> connectionStatus;
    @EqualsAndHashCode.Exclude
    private RequiredAvailability requiredAvailability;
    @Setter
    private List<String> namespaceTable;

    /**
     * Leaves requiredInterval and namespaceTable null; the next constructor leaves only
     * namespaceTable null.
     */
    public OpcUaServer(String id, String gatewayId, String name, ClientConfig config) {
        this.id = id;
        this.gatewayId = gatewayId;
        this.name = name;
        this.config = config;
    }

    public OpcUaServer(String id, String gatewayId, String name, Integer requiredInterval, ClientConfig config) {
        this.id = id;
        this.gatewayId = gatewayId;
        this.name = name;
        this.requiredInterval = requiredInterval;
        this.config = config;
    }

    public OpcUaServer(String id, String gatewayId, String name, Integer requiredInterval, ClientConfig config,
            List<String> namespaceTable) {
        this.id = id;
        this.gatewayId = gatewayId;
        this.name = name;
        this.requiredInterval = requiredInterval;
        this.config = config;
        this.namespaceTable = namespaceTable;
    }

    /**
     * Returns the first failed check as a left message, testing gatewayId, name, requiredInterval,
     * config and then config.checkParameter in that order, and right(true) only when all pass.
     * StringUtils.isEmpty counts both null and "" as empty.
     */
    @JsonIgnore
    public Either<String, Boolean> checkConfiguration() {
        if (StringUtils.isEmpty(gatewayId)) {
            return Either.left("gateway id is empty");
        }

        if (StringUtils.isEmpty(name)) {
            return Either.left("name is empty");
        }

        // A null interval passes; only a set value of zero or less fails, so 0 or -5 yields
        // "requiredInterval has wrong size" while 60 passes.
        if (Objects.nonNull(requiredInterval) && requiredInterval <= 0) {
            return Either.left("requiredInterval has wrong size");
        }

        if (Objects.isNull(config)) {
            return Either.left("config is empty");
        }

        // Only the left message from the config check is copied; its right value is discarded and
        // replaced by true below.
        Either<String, Boolean> validConfig = config.checkParameter();
        if (validConfig.isLeft()) {
            return Either.left(validConfig.getLeft());
        }

        return Either.right(true);
    }

    @JsonProperty("c8y_Availability")
    public Availability getAvailability() {
        return availability;
    }

    @JsonProperty(C8Y_CONNECTION_ATTR)
    public Map<String, String> getConnectionStatus() {
        return connectionStatus;
    }

    @JsonProperty("c8y_RequiredAvailability")
    public RequiredAvailability getRequiredAvailability() {
        return requiredAvailability;
    }

    public List<String> getNamespaceTable() {
        return namespaceTable;
    }

    @JsonIgnore
    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    @JsonIgnore
    public void setConnectionStatus(Map<String, String> connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    @JsonIgnore
    public void setRequiredAvailability(RequiredAvailability requiredAvailability) {
        this.requiredAvailability = requiredAvailability;
    }
}
