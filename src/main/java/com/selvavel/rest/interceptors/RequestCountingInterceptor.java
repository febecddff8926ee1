/*
 * Updates usage statistics while a request is handled: a general request counter, a device request
 * counter, create/update counters chosen by HTTP method and URI, and a per-user time of the last
 * request carrying an SMS TFA token. handleMessage runs these four steps in a fixed order, and
 * each step decides on its own whether it applies. URL checks are plain substring tests. User,
 * tenant and support-user details come from SelvavelContextService.
 */
package com.selvavel.rest.interceptors;

import com.selvavel.common.context.SelvavelContext;
import com.selvavel.common.context.SelvavelContextAttribute;
import com.selvavel.common.context.SelvavelContextService;
import com.selvavel.model.user.CurrentUser;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Interceptor for counting number of requests and created resources.
 *
 * <p>
 *   To distinguish between API call from user and API call from device we use URI checks (if URI contains /user, /application or /tenant call is counted as user API call).
 *   API calls to /measurement/measurements/one, /health and /devicecontrol/deviceCredentials are not counted.
 * </p>
 */
public class RequestCountingInterceptor extends AbstractPhaseInterceptor<Message> {

    private static final Logger log = LoggerFactory.getLogger(RequestCountingInterceptor.class);

    private static final String USER_API_CONTEXT_ROOT = "/user";
    private static final String APPLICATION_API_CONTEXT_ROOT = "/application";
    private static final String TENANT_API_CONTEXT_ROOT = "/tenant";
    private static final String SMART_REST_TEMPLATE_RESOURCE = "/inventory/templates/";
    private static final String MEASUREMENT_API_ONE = "/measurement/measurements/one";
    private static final String API_HEALTH = "/health";
    private static final String DEVICE_CREDENTIALS = "/devicecontrol/deviceCredentials";
    private static final String MICROSERVICE_CURRENT_APP = "/application/currentApplication";

    private final RequestCounter requestCounter;
    private final SelvavelContextService contextService;

    private final LastTFARequest lastTFARequest;
    /**
     * Built in the constructor from the same RequestCounter, it maps an HTTP method and request
     * URI to an optional counter for the created or updated resource.
     */
    private final ResourceCreateAndUpdateCounter.Resolver counterResolver;
    private final InternalUsersCache internalUsersCache;

    @Autowired
    public RequestCountingInterceptor(RequestCounter requestCounter, SelvavelContextService contextService, LastTFARequest lastTFARequest, InternalUsersCache internalUsersCache) {
        super(Phase.INVOKE);
        this.requestCounter = requestCounter;
        this.contextService = contextService;
        this.lastTFARequest = lastTFARequest;
        this.internalUsersCache = internalUsersCache;
        this.counterResolver = new ResourceCreateAndUpdateCounter.Resolver(this.requestCounter);
    }

    @Override
    public void handleMessage(Message message) throws Fault {
        // The steps do not depend on each other: the internal-user check only silences the
        // resource counters, while the two request counters still count internal users.
        incrementRequestCountIfNeeded(message);
        incrementDeviceRequestCountIfNeeded(message);
        incrementResourcesCreateOrUpdateCountIfNeeded(message);
        updateUserSmsTFARequestTime(message);
    }

    private void incrementResourcesCreateOrUpdateCountIfNeeded(Message message) {
        // Outside a context no current user is known, so the internal-user exclusion cannot apply
        // and the resource counter is resolved regardless.
        if (contextService.isWithinContext()) {
            SelvavelContext context = contextService.getContext();
            CurrentUser currentUser = (CurrentUser)context.get(SelvavelContextAttribute.CURRENT_USER_ATTR);
            // The name is trimmed because the cache holds trimmed entries, so " svc " matches a
            // listed "svc".
            if (currentUser != null && currentUser.getUsername() != null && internalUsersCache.contains(currentUser.getUsername().trim())) {
                if (log.isTraceEnabled()) {
                    log.trace("internal service request from " + currentUser.getUsername() + " - statistics counters are not incremented");
                }
                return;
            }
        }
        String requestMethod = (String) message.get(Message.HTTP_REQUEST_METHOD);
        String requestUri = (String) message.get(Message.REQUEST_URI);
        // Resolution uses REQUEST_URI, while the substring checks elsewhere in this class test
        // REQUEST_URL.
        Optional<? extends ResourceCreateAndUpdateCounter> counter = counterResolver.resolve(requestMethod, requestUri);

        if (counter.isPresent()) {
            // The message's List content is passed to the chosen counter without being examined
            // here.
            List<?> contents = message.getContent(List.class);
            counter.get().increment(contents);
        }
    }

    private void incrementRequestCountIfNeeded(Message message) {
        if (isInternalTraffic(message) || skipRequestCount(message)) {
            return;
        }
        requestCounter.incrementRequestCount();
    }

    private boolean isInternalTraffic(Message message) {
        // "/application/currentApplication" also contains "/application", but this check already
        // makes both request counters skip it.
        return messageUriContainsAny(message, SMART_REST_TEMPLATE_RESOURCE, MICROSERVICE_CURRENT_APP);
    }

    private void incrementDeviceRequestCountIfNeeded(Message message) {
        // A URL containing "/inventory/managedObjects" and no application key header increments
        // both counters. One containing "/user/currentUser" increments only the general counter,
        // and one containing "/health" increments neither. "/tenant" matches anywhere in the URL,
        // including "/tenants".
        if (isApplicationRequest(message) || isUserApiRequest(message) || isInternalTraffic(message) || skipRequestCount(message)) {
            return;
        }
        requestCounter.incrementDeviceRequestCount();
    }

    private boolean isUserApiRequest(Message message) {
        return messageUriContainsAny(message, USER_API_CONTEXT_ROOT, APPLICATION_API_CONTEXT_ROOT, TENANT_API_CONTEXT_ROOT);
    }

    private boolean isApplicationRequest(Message message) {
        Object protocolHeaders = message.get(Message.PROTOCOL_HEADERS);
        if (protocolHeaders instanceof Map) {
            Map<?, ?> headers = (Map<?, ?>) protocolHeaders;
            // Only the presence of the header matters; its value is never checked.
            return headers.get("X-Selvavel-Application-Key") != null;
        }
        return false;
    }

    private boolean skipRequestCount(Message message) {
        return messageUriContainsAny(message, MEASUREMENT_API_ONE, API_HEALTH, DEVICE_CREDENTIALS);
    }

    private boolean messageUriContainsAny(Message message, final String... uriParts) {
        final String uri = (String) message.get(Message.REQUEST_URL);
        // Without a request URL no part matches, so such a message is neither internal, skipped
        // nor a user call, and it counts as a device request unless it carries the application key
        // header.
        if(uri == null){
            return false;
        }
        return FluentIterable.from(Arrays.asList(uriParts)).anyMatch(new Predicate<String>(){

            @Override
            public boolean apply(String input) {
                return uri.contains(input);
            }});
    }

    private void updateUserSmsTFARequestTime(Message message) {
        Object protocolHeaders = message.get(Message.PROTOCOL_HEADERS);
        if (protocolHeaders instanceof Map) {
            Map<?, ?> headers = (Map<?, ?>) protocolHeaders;

            // A context is required because the username and tenant for the timestamp are read
            // from it.
            if (requestHasSmsToken(headers) && isUsedEndpointWithSecurityContext()) {
                updateUserSmsTfaRequestTimeInCorrectContext();
            }
        }
    }

    private void updateUserSmsTfaRequestTimeInCorrectContext() {
        if (isLoginAsSupportUser()) {
            // The supplier defers get() until the context is needed; isLoginAsSupportUser has just
            // confirmed that the support context is present.
            updateUserLastTFAInContext(() -> contextService.getSupportUserContext().get());
        } else {
            updateUserLastTFAInContext(contextService::getContext);
        }
    }

    private boolean isLoginAsSupportUser() {
        return contextService.getSupportUserContext().isPresent();
    }

    private void updateUserLastTFAInContext(Supplier<SelvavelContext> contextSupplier) {
        SelvavelContext selvavelContext = contextSupplier.get();
        String username = selvavelContext.getUsername();
        String tenantId = selvavelContext.getTenantId();

        // The timestamp is keyed by tenant and username, so the same username in two tenants is
        // tracked separately.
        lastTFARequest.updateForUser(tenantId, username);

    }

    private boolean requestHasSmsToken(Map<?, ?> headers) {
        return headers.get("TFAToken") != null;
    }

    private boolean isUsedEndpointWithSecurityContext() {
        return contextService.isWithinContext();
    }
}
