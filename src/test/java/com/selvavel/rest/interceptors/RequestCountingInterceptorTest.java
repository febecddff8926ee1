/*
 * Tests for RequestCountingInterceptor, which reads a CXF Message and decides which RequestCounter
 * statistics to increment and whether to record a two-factor token request through LastTFARequest.
 * Each test uses the given... helpers to stub the message attributes it needs: request URI or URL,
 * HTTP method, protocol headers and body list. Where a user matters, it also puts a tenant and
 * user context on the MockSelvavelContextService. It then calls handleMessage once and checks the
 * outcome with Mockito verifications in the then... and should... helpers. The interceptor is
 * built from the same mock fields the helpers stub and verify, and setUp clears those mocks before
 * every test.
 */
package com.selvavel.rest.interceptors;

import com.selvavel.common.context.SelvavelContext;
import com.selvavel.common.context.MockSelvavelContextService;
import com.selvavel.rest.representation.alarm.AlarmRepresentation;
import com.selvavel.rest.representation.devicebootstrap.DeviceCredentialsRepresentation;
import com.selvavel.rest.representation.event.EventRepresentation;
import com.selvavel.rest.representation.inventory.ManagedObjectReferenceRepresentation;
import com.selvavel.rest.representation.inventory.ManagedObjectRepresentation;
import com.selvavel.rest.representation.measurement.MeasurementCollectionRepresentation;
import com.selvavel.rest.representation.measurement.MeasurementRepresentation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.apache.cxf.message.Message;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import static com.selvavel.common.context.SelvavelContextBuilder.aSelvavelContext;
import static java.util.Arrays.asList;
import static org.assertj.core.util.Lists.newArrayList;
import static org.junit.jupiter.params.provider.Arguments.arguments;
import static org.mockito.BDDMockito.given;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

public class RequestCountingInterceptorTest {
    /**
     * Mocked message: get calls that are not stubbed return null, so each test stubs only the keys
     * its case depends on.
     */
    private final Message message = mock(Message.class);

    private final RequestCounter requestCounter = mock(RequestCounter.class);

    /**
     * An in-memory context service rather than a Mockito mock; tests choose the current context
     * through setContext, including null to model a request with no security context.
     */
    private final MockSelvavelContextService mockSelvavelContextService = new MockSelvavelContextService();

    private final LastTFARequest lastTFARequest = mock(LastTFARequest.class);

    /**
     * Passed to the interceptor but never stubbed or verified in these tests, so its methods
     * answer with Mockito defaults.
     */
    private final InternalUsersCache internalUsersCache = mock(InternalUsersCache.class);

    /**
     * Full URLs including the host, read from REQUEST_URL by the parameterized internal-traffic
     * test; each is expected to leave the request count untouched.
     */
    private static final String SMART_REST_TEMPLATE_RESOURCE_URL = "http://localhost/inventory/templates/123";
    private static final String SMART_REST_TEMPLATE_BIND_EXTERNAL_RESOURCE_URL = "http://localhost/inventory/templates/globalId/123/externalId";
    private static final String MICROSERVICE_CURRENT_APP = "http://localhost/application/currentApplication";
    private static final String TENANT_LIMIT_HTTP = "http://localhost/tenant/limit/http";
    private static final String TENANT_LIMIT_STREAM = "http://localhost/tenant/limit/stream";
    /**
     * Header key placed in PROTOCOL_HEADERS to mark a request as carrying a two-factor token; the
     * tests pair it with the value "123456".
     */
    private static final String TFA_TOKEN_HEADER_KEY = "TFAToken";


    /**
     * Built once with the mocks above; reset in setUp clears their stubbing but keeps the same
     * objects, so the interceptor always sees what the current test stubbed.
     */
    private RequestCountingInterceptor interceptor = new RequestCountingInterceptor(requestCounter, mockSelvavelContextService, lastTFARequest, internalUsersCache);

    @BeforeEach
    public void setUp() {
        // Clears stubs and recorded invocations so that never() and times(n) checks count only
        // calls made in the current test; internalUsersCache is not part of the reset.
        reset(message, requestCounter, lastTFARequest);
    }

    @Test
    public void shouldIncreaseRequestCounterForNoInternalTrafficMarker() {
        // Nothing is stubbed, so URI, URL, method and headers all read as null, and such a request
        // is expected to count as ordinary tenant traffic.
        whenHandlingRequest();

        thenRequestShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldNotIncreaseRequestCounterForInternalCurrentApplicationTraffic() {
        givenRequestUrl("/application/currentApplication");

        whenHandlingRequest();

        thenRequestShouldNotBeCountedInTenantStatistics();
    }


    @Test
    public void shouldNotIncreaseRequestCounterForInternalCurrentApplicationSubscriptionsTraffic() {
        // A path below currentApplication must also be treated as internal, so the exclusion has
        // to cover sub-paths and not just the exact path.
        givenRequestUrl("/application/currentApplication/subscriptions");

        whenHandlingRequest();

        thenRequestShouldNotBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseAlarmsCreatedCount() {
        givenRequestUri("/alarm/alarms");
        givenRequestMethod("POST");
        givenRequestContent(asList(new AlarmRepresentation()));

        whenHandlingRequest();

        thenAlarmsCreatedShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseAlarmsUpdatedCount() {
        givenRequestUri("/alarm/alarms");
        givenRequestMethod("PUT");
        givenRequestContent(asList(new AlarmRepresentation()));

        whenHandlingRequest();

        thenAlarmsUpdatedShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseEventsCreatedCount() {
        givenRequestUri("/event/events");
        givenRequestMethod("POST");
        givenRequestContent(asList(new EventRepresentation()));

        whenHandlingRequest();

        thenEventsCreatedShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseEventsUpdatedCount() {
        givenRequestUri("/event/events");
        givenRequestMethod("PUT");
        givenRequestContent(asList(new EventRepresentation()));

        whenHandlingRequest();

        thenEventsUpdatedShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseInventoriesCreatedCount() {
        givenRequestUri("/inventory/managedObjects");
        givenRequestMethod("POST");
        givenRequestContent(asList(new ManagedObjectRepresentation()));

        whenHandlingRequest();

        thenInventoriesCreatedShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseInventoriesUpdatedCountOnChildDeviceReferenceCreated() {
        // A POST to a child collection is expected to count as an update of the parent managed
        // object, not a creation; the next test shows the same outcome when the body is a full
        // managed object instead of a reference.
        givenRequestUri("/inventory/managedObjects/12345/childDevices");
        givenRequestMethod("POST");
        givenRequestContent(asList(new ManagedObjectReferenceRepresentation()));

        whenHandlingRequest();

        thenInventoriesUpdatedShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseInventoriesUpdatedCountOnChildDeviceCreated() {
        givenRequestUri("/inventory/managedObjects/12345/childDevices");
        givenRequestMethod("POST");
        givenRequestContent(asList(new ManagedObjectRepresentation()));

        whenHandlingRequest();

        thenInventoriesUpdatedShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseInventoriesUpdatedCountOnchildAssetReferenceCreated() {
        givenRequestUri("/inventory/managedObjects/12345/childAssets");
        givenRequestMethod("POST");
        givenRequestContent(asList(new ManagedObjectReferenceRepresentation()));

        whenHandlingRequest();

        thenInventoriesUpdatedShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseInventoriesUpdatedCountOnchildAssetCreated() {
        givenRequestUri("/inventory/managedObjects/12345/childAssets");
        givenRequestMethod("POST");
        givenRequestContent(asList(new ManagedObjectRepresentation()));

        whenHandlingRequest();

        thenInventoriesUpdatedShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseInventoriesUpdatedCountOnchildAssetDeleleted() {
        givenRequestUri("/inventory/managedObjects/12345/childAssets");
        givenRequestMethod("DELETE");
        // DELETE with an empty body is still expected to increment the update count once, so this
        // count depends on URI and method and not on body size.
        givenRequestContent(Collections.emptyList());

        whenHandlingRequest();

        thenInventoriesUpdatedShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseInventoriesUpdatedCount() {
        givenRequestUri("/inventory/managedObjects");
        givenRequestMethod("PUT");
        givenRequestContent(asList(new ManagedObjectRepresentation()));

        whenHandlingRequest();

        thenInventoriesUpdatedShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldIncreaseMeasurementsCreatedCount() {
        givenRequestUri("/measurement/measurements");
        givenRequestMethod("POST");
        givenRequestContent(asList(new MeasurementRepresentation()));

        whenHandlingRequest();

        thenMeasurementsCreatedShouldBeCountedInTenantStatistics(verify(requestCounter));
    }

    @Test
    public void shouldIncreaseMultipleMeasurementsCreatedCount() {
        // Three measurements wrapped in a single collection; the body list passed to the
        // interceptor has one element, yet three increments are expected, so each measurement
        // inside the collection is counted.
        MeasurementCollectionRepresentation measurementRepresentations = new MeasurementCollectionRepresentation();
        MeasurementRepresentation[] arrayOfMeasurements = {
                new MeasurementRepresentation(), new MeasurementRepresentation(),
                new MeasurementRepresentation()
        };

        measurementRepresentations.setMeasurements(Arrays.asList(arrayOfMeasurements));

        givenRequestUri("/measurement/measurements");
        givenRequestMethod("POST");
        givenRequestContent(asList(measurementRepresentations));

        whenHandlingRequest();

        // times(3) turns the helper's single call into a check for exactly three increments.
        thenMeasurementsCreatedShouldBeCountedInTenantStatistics(verify(requestCounter, times(3)));
    }

    @Test
    public void shouldNotIncreaseDeviceRequestCountForDeviceCredentialsRequest() {
        // given
        DeviceCredentialsRepresentation deviceCredentials = new DeviceCredentialsRepresentation();
        // This test stubs REQUEST_URL rather than REQUEST_URI and expects the device request count
        // never to be incremented for a credentials POST.
        givenRequestUrl("/devicecontrol/deviceCredentials");
        givenRequestMethod("POST");
        givenRequestContent(newArrayList(deviceCredentials));

        // when
        whenHandlingRequest();

        // then
        thenDeviceRequestShouldBeCountedInTenantStatistics();
    }

    @Test
    public void shouldUpdateTfaSmsRequestTimeIfEndpointIsInSecurityContext() {
        // given
        String tenantId = "test1234";
        String username = "user1234";
        // Sets a plain context for the tenant and user and adds the token header on a /currentUser
        // request; handling it should record the request time for exactly that tenant and user.
        givenRequestWithSmsTFATokenAndSecurityContext(tenantId, username);

        // when
        whenHandlingRequest();

        // then
        shouldUpdateSmsTfaRequestTimeForGivenSecurityContext(tenantId, username);
    }

    @Test
    public void shouldNotUpdateTfaSmsRequestTimeIfEndpointIsNotInSecurityContext() {
        // given
        givenEndpointWithoutSecurityContext();

        // when
        whenHandlingRequest();

        // then
        shouldNotUpdateSmsTfaRequestTime();
    }

    @Test
    public void shouldUpdateTfaSmsRequestTimeForSupportUser() {
        String supportTenantId = "supportTenantId";
        String supportUsernameId = "supportUsername";
        String tenantId = "test1234";
        String username = "user1234";

        //given
        givenRequestWithSmsTFATokenAndSecurityContextWithSupport(tenantId, username, supportTenantId, supportUsernameId);

        //when
        whenHandlingRequest();

        //then
        shouldUpdateSmsTfaRequestTimeForGivenSecurityContext(supportTenantId, supportUsernameId);
    }

    /**
     * Runs once for each URL supplied by internalCallsUrls.
     */
    @ParameterizedTest
    @MethodSource("internalCallsUrls")
    public void shouldNotIncreaseRequestCounterForInternalTraffic(String url) {
        //given
        givenRequestUrl(url);

        //when
        whenHandlingRequest();

        //then
        thenRequestShouldNotBeCountedInTenantStatistics();
    }

    private static Stream<Arguments> internalCallsUrls() {
        // Supplies the template resource URL, the template external-ID binding URL and the full
        // currentApplication URL as separate cases.
        return Stream.of(
                arguments(SMART_REST_TEMPLATE_RESOURCE_URL),
                arguments(SMART_REST_TEMPLATE_BIND_EXTERNAL_RESOURCE_URL),
                arguments(MICROSERVICE_CURRENT_APP)
        );
    }

    private void givenRequestWithSmsTFATokenAndSecurityContextWithSupport(String tenantId, String username, String supportTenantId, String supportUsername) {
        setupContextWithSupport(tenantId, username, supportTenantId, supportUsername);
        givenRequestUri("/currentUser");
        // singletonMap yields a header map with only the token entry, so no other header can
        // affect the outcome.
        given(message.get(Message.PROTOCOL_HEADERS)).willReturn(Collections.singletonMap(TFA_TOKEN_HEADER_KEY, "123456"));
    }

    private void setupContextWithSupport(String tenantId, String username, String supportTenantId, String supportUsername) {
        SelvavelContext supportUserContext = aSelvavelContext().withTenant(supportTenantId).withUser(supportUsername).build();
        // The support user's context is built first because the outer context takes it as its
        // support user.
        SelvavelContext testContext = aSelvavelContext().withTenant(tenantId).withUser(username).withSupportUser(supportUserContext).build();

        mockSelvavelContextService.setContext(testContext);
    }

    private void givenRequestWithSmsTFATokenAndSecurityContext(String tenantId, String username) {
        setupContext(tenantId, username);
        givenRequestUri("/currentUser");
        given(message.get(Message.PROTOCOL_HEADERS)).willReturn(Collections.singletonMap(TFA_TOKEN_HEADER_KEY, "123456"));
    }

    private void setupContext(String tenantId, String username) {
        SelvavelContext testContext = aSelvavelContext().withTenant(tenantId).withUser(username).build();
        mockSelvavelContextService.setContext(testContext);
    }

    private void shouldUpdateSmsTfaRequestTimeForGivenSecurityContext(String tenantId, String username) {
        // Both arguments use eq because Mockito does not accept raw values mixed with matchers,
        // and eq compares the strings by equality.
        verify(lastTFARequest).updateForUser(eq(tenantId), eq(username));
    }

    private void givenEndpointWithoutSecurityContext() {
        // The context is null while the token header is still present, which shows that the header
        // alone must not trigger an update.
        mockSelvavelContextService.setContext(null);
        givenRequestUri("/tenant/loginOptions");
        givenRequestMethod("GET");
        // Unlike the other token setups, this one also stubs the method as GET on
        // /tenant/loginOptions.
        given(message.get(Message.PROTOCOL_HEADERS)).willReturn(Collections.singletonMap(TFA_TOKEN_HEADER_KEY, "123456"));
    }

    private void shouldNotUpdateSmsTfaRequestTime() {
        // Stricter than checking that updateForUser was never called: any call at all on
        // lastTFARequest fails the test.
        verifyNoInteractions(lastTFARequest);
    }

    /**
     * The parameter is the verification proxy returned by verify(...); calling the increment
     * method on it performs the check, and the caller picks the expected count, once or times(3).
     */
    private void thenMeasurementsCreatedShouldBeCountedInTenantStatistics(RequestCounter verify) {
        verify.incrementMeasurementsCreatedCount();
    }

    private void thenDeviceRequestShouldBeCountedInTenantStatistics() {
        // Despite the helper's name, this passes only if incrementDeviceRequestCount was never
        // called.
        verify(requestCounter, never()).incrementDeviceRequestCount();
    }

    private void whenHandlingRequest() {
        // The only call into the interceptor; every test stubs the message before it and verifies
        // after it.
        interceptor.handleMessage(message);
    }

    private void givenRequestUri(String requestUri) {
        given(message.get(Message.REQUEST_URI)).willReturn(requestUri);
    }

    private void givenRequestUrl(String requestUrl) {
        given(message.get(Message.REQUEST_URL)).willReturn(requestUrl);
    }

    @SuppressWarnings("unchecked")
    private void givenRequestContent(List asList) {
        // getContent(List.class) returns a raw List, so the cast gives given a typed target; the
        // unchecked warning is suppressed on the method.
        given((List<Object>) message.getContent(List.class)).willReturn(asList);
    }

    private void givenRequestMethod(String method) {
        given(message.get(Message.HTTP_REQUEST_METHOD)).willReturn(method);
    }

    private void thenRequestShouldNotBeCountedInTenantStatistics() {
        // Checks only incrementRequestCount; other counters may still be called in these cases.
        verify(requestCounter, never()).incrementRequestCount();
    }

    private void thenRequestShouldBeCountedInTenantStatistics() {
        // Passes only if the request count was incremented exactly once.
        verify(requestCounter).incrementRequestCount();
    }

    private void thenInventoriesUpdatedShouldBeCountedInTenantStatistics() {
        // One inventory-update increment is expected for both PUT on managed objects and changes
        // to child collections.
        verify(requestCounter).incrementInventoriesUpdatedCount();
    }

    private void thenAlarmsCreatedShouldBeCountedInTenantStatistics() {
        verify(requestCounter).incrementAlarmsCreatedCount();
    }

    private void thenAlarmsUpdatedShouldBeCountedInTenantStatistics() {
        verify(requestCounter).incrementAlarmsUpdatedCount();
    }

    private void thenEventsCreatedShouldBeCountedInTenantStatistics() {
        verify(requestCounter).incrementEventsCreatedCount();
    }

    private void thenInventoriesCreatedShouldBeCountedInTenantStatistics() {
        verify(requestCounter).incrementInventoriesCreatedCount();
    }

    private void thenEventsUpdatedShouldBeCountedInTenantStatistics() {
        verify(requestCounter).incrementEventsUpdatedCount();
    }
}
