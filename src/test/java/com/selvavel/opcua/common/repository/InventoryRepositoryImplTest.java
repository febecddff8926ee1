/*
 * Exercises the inventory repository against an in-memory inventory wired by a small Spring
 * context. The tests cover creating managed objects, linking and listing child devices, and
 * deleting with or without children. They also cover deleting a server together with the nodes
 * that name it, updating, and telling a missing object apart from other lookup failures. JUnit
 * builds a new test instance per method, so each test gets a fresh context from the field
 * initializers, and that context is closed after each test.
 */
package com.selvavel.opcua.common.repository;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.selvavel.model.idtype.GId;
import com.selvavel.rest.representation.inventory.ManagedObjectRepresentation;
import com.selvavel.sdk.client.RestOperations;
import com.selvavel.sdk.client.SDKException;
import com.selvavel.sdk.client.inventory.InMemoryInventory;
import com.selvavel.sdk.client.inventory.InventoryApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class InventoryRepositoryImplTest {

    private final AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext(
            InMemoryInventory.class, RestOperations.class, InventoryRepositoryImpl.class);
    private final InventoryRepository repository = spring.getBean(InventoryRepository.class);

    @AfterEach
    void close() {
        spring.close();
    }

    /**
     * Creates a managed object of the given type, tagged with the server id property that the
     * server queries below match on.
     */
    private ManagedObjectRepresentation create(String type, String serverId) {
        ManagedObjectRepresentation mo = new ManagedObjectRepresentation();
        mo.setType(type);
        mo.setProperty("c8y_OpcuaServerId", serverId);
        return repository.create(mo, 0);
    }

    @Test
    void createsReferencesAndListsChildDevices() {
        GId parent = create("gateway", null).getId();
        ManagedObjectRepresentation child = repository.createChildDevice(create("device", null), parent);
        GId other = create("device", null).getId();
        repository.referenceChildDevice(parent, other);
        // Linking the same child twice leaves a single reference, and children are listed in the
        // order they were linked.
        repository.referenceChildDevice(parent, other);

        assertThat(repository.getChildDevices(parent)).extracting(ManagedObjectRepresentation::getId).containsExactly(child.getId(), other);
        // Deleting with false removes only the parent and leaves its children; deleting with true
        // below also removes the referenced child.
        repository.delete(parent, false);
        assertThat(repository.isMissing(parent)).isTrue();
        assertThat(repository.isMissing(other)).isFalse();
        GId root = create("gateway", null).getId();
        repository.referenceChildDevice(root, other);
        repository.delete(root, true);
        assertThat(repository.isMissing(other)).isTrue();
        // Linking under an id that was never created fails with an SDK exception, and such an id
        // reads as missing.
        assertThatThrownBy(() -> repository.createChildDevice(new ManagedObjectRepresentation(), new GId("999")))
                .isInstanceOf(SDKException.class);
        assertThat(repository.isMissing(new GId("6"))).isTrue();
    }

    @Test
    void deletesAServerWithItsNodesButKeepsItsDevices() {
        String server = create("c8y_OpcuaServer", null).getId().getValue();
        GId otherServer = create("c8y_OpcuaServer", null).getId();
        for (int i = 0; i < 3; i++) {
            create("c8y_OpcuaNode", server);
        }
        GId device = create("c8y_OpcuaDevice", server).getId();
        GId otherServerNode = create("c8y_OpcuaNode", otherServer.getValue()).getId();
        List<ManagedObjectRepresentation> nodes = new ArrayList<>();
        // The server query matches on the server id property. The three nodes plus the device give
        // four results, and the other server's node is left out.
        repository.getServerNodes(server).allPages().forEach(nodes::add);
        assertThat(nodes).hasSize(4);

        // Afterwards the server and its nodes are gone, but the device that names it stays, and
        // the other server's objects are untouched.
        repository.deleteOpcuaServerWithNodes(server);

        assertThat(repository.isMissing(new GId(server))).isTrue();
        assertThat(repository.getServerNodes(server).allPages()).extracting(ManagedObjectRepresentation::getId).containsExactly(device);
        assertThat(repository.isMissing(otherServerNode)).isFalse();
        assertThat(repository.isMissing(otherServer)).isFalse();
        // A quote in the server id yields an empty result rather than an error.
        assertThat(repository.getServerNodes("a'b").allPages()).isEmpty();
    }

    @Test
    void updatesWithRetriesAndThrowsOtherErrorsThanNotFound() {
        ManagedObjectRepresentation mo = create("device", "s");
        mo.setName("renamed");
        assertThat(repository.update(mo, 2).getName()).isEqualTo("renamed");
        assertThat(repository.get(mo.getId()).getProperty("c8y_OpcuaServerId")).isEqualTo("s");
        ManagedObjectRepresentation missing = new ManagedObjectRepresentation();
        missing.setId(new GId("404"));
        // Updating an object that does not exist throws and does not create it, so the id still
        // reads as missing.
        assertThatThrownBy(() -> repository.update(missing, 2)).isInstanceOf(SDKException.class);
        assertThat(repository.isMissing(new GId("404"))).isTrue();
        InventoryApi failing = mock(InventoryApi.class);
        // With an inventory whose get fails with status 500, isMissing throws instead of
        // answering, so only not-found counts as missing.
        when(failing.get(mo.getId())).thenThrow(new SDKException(500, "down"));
        ((InventoryRepositoryImpl) repository).setInventoryApi(failing);
        assertThatThrownBy(() -> repository.isMissing(mo.getId())).isInstanceOf(SDKException.class);
    }
}
