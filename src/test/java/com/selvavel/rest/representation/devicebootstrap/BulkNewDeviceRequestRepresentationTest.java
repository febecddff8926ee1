/*
 * Checks how BulkNewDeviceRequestRepresentation tallies the outcome of a bulk device request.
 * Plain creations only raise the success count. Credential updates raise it and also record a
 * CREDENTIAL_UPDATED entry. Errors raise the failure count and keep the device id, line and
 * reason. The total is expected to cover every outcome.
 */
package com.selvavel.rest.representation.devicebootstrap;

import com.selvavel.rest.representation.devicebootstrap.BulkNewDeviceRequestRepresentation.CreationStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.selvavel.rest.representation.devicebootstrap.BulkNewDeviceRequestRepresentation.BulkNewDeviceStatus.CREDENTIAL_UPDATED;
import static org.assertj.core.api.Assertions.assertThat;

public class BulkNewDeviceRequestRepresentationTest {

    /**
     * The same id is reused for updates and errors, so the expected counts show that entries are
     * not merged by device id.
     */
    private static String DEVICE_ID = "deviceId";
    private static String ERROR_LINE = "failure line";
    private static String ERROR_REASON = "failure";

    private BulkNewDeviceRequestRepresentation representation;

    /**
     * Each test gets a new instance, so every count starts at zero and no entries carry over
     * between tests.
     */
    @BeforeEach
    public void setUp() {
        representation = new BulkNewDeviceRequestRepresentation();
    }

    @Test
    public void mustAddCreated() throws Exception {
        // No list entry is checked here, because creation is expected only to raise the counter.
        representation.incrementCreated();
        assertThat(representation.getNumberOfSuccessful()).isEqualTo(1);
    }

    @Test
    public void mustAddUpdated() throws Exception {
        representation.addUpdated(DEVICE_ID);
        assertThat(representation.getNumberOfSuccessful()).isEqualTo(1);
        // Index 0 is the only entry, since the new instance held no updates before this call.
        CreationStatus creationStatus = representation.getCredentialUpdatedList().get(0);
        assertThat(creationStatus.getDeviceId()).isEqualTo(DEVICE_ID);
        assertThat(creationStatus.getBulkNewDeviceStatus()).isEqualTo(CREDENTIAL_UPDATED);
    }

    @Test
    public void mustAddError() throws Exception {
        representation.addError(DEVICE_ID, ERROR_LINE, ERROR_REASON);
        assertThat(representation.getNumberOfFailed()).isEqualTo(1);
        CreationStatus creationStatus = representation.getFailedCreationList().get(0);
        assertThat(creationStatus.getDeviceId()).isEqualTo(DEVICE_ID);
        assertThat(creationStatus.getLine()).isEqualTo(ERROR_LINE);
        assertThat(creationStatus.getFailureReason()).isEqualTo(ERROR_REASON);
    }

    @Test
    public void mustGetNumberOfSuccessful() throws Exception {
        representation.incrementCreated();
        representation.incrementCreated();
        // Two creations plus one update gives 2 + 1 = 3, so updates count as successful.
        representation.addUpdated(DEVICE_ID);
        Integer numberOfSuccessful = representation.getNumberOfSuccessful();
        assertThat(numberOfSuccessful).isEqualTo(3);
    }

    @Test
    public void mustGetNumberOfFailed() throws Exception {
        representation.addError(DEVICE_ID, ERROR_LINE, ERROR_REASON);
        // The same id, line and reason are added twice and 2 is expected, so duplicates are each
        // counted.
        representation.addError(DEVICE_ID, ERROR_LINE, ERROR_REASON);
        Integer numberOfFailed = representation.getNumberOfFailed();
        assertThat(numberOfFailed).isEqualTo(2);
    }

    @Test
    public void mustGetNumberOfAll() throws Exception {
        representation.incrementCreated();
        representation.addUpdated(DEVICE_ID);
        // One created, one updated and one failed gives 3, so the total is successful plus failed.
        representation.addError(DEVICE_ID, ERROR_LINE, ERROR_REASON);
        Integer numberOfAll = representation.getNumberOfAll();
        assertThat(numberOfAll).isEqualTo(3);
    }
}
