/*
 * Serves a JAX-RS collection of measurements held in a list inside this resource object. create
 * rejects a measurement without a type, stamps it with a time and an id, and stores it. list
 * filters by dateFrom and cuts out one page. It also adds paging statistics plus the Accept type
 * and processing mode found on the current request. Both methods share the CopyOnWriteArrayList:
 * create adds under a lock, while list streams a snapshot without one. Nothing is persisted.
 */
package com.selvavel.examples.rest;

import com.selvavel.model.JSONBase;
import com.selvavel.model.pagination.PageRequest;
import com.selvavel.rest.annotations.RequestBody;
import com.selvavel.rest.representation.measurement.MeasurementRepresentation;
import com.selvavel.rest.resources.BaseCollectionResource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.validation.ValidationException;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.PhaseInterceptorChain;
import org.joda.time.DateTime;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Keeps posted measurements in memory and answers pages of them.
 */
@Path("/measurement/measurements")
public class MeasurementResource extends BaseCollectionResource {

    static final String COLLECTION_TYPE = "application/vnd.com.nsn.selvavel.measurementCollection+json";
    static final String MEASUREMENT_TYPE = "application/vnd.com.nsn.selvavel.measurement+json";

    private final List<MeasurementRepresentation> measurements = new CopyOnWriteArrayList<>();

    /**
     * A measurement without a type fails validation. Each stored one gets an id and its time.
     */
    @POST
    @Produces({MEASUREMENT_TYPE, "application/json"})
    public Response create(@RequestBody(required = true) MeasurementRepresentation measurement) {
        // The ValidationException is turned into a response by the ValidationExceptionMapper that
        // RestServerExample registers.
        if (measurement.getProperty("type") == null) {
            throw new ValidationException("type may not be null");
        }
        // A missing time is set to now in ISO form, which list later parses with DateTime.parse.
        if (measurement.getProperty("time") == null) {
            measurement.setProperty("time", DateTime.now().toString());
        }
        // Reading the size and adding happen under one lock, so two concurrent posts cannot take
        // the same id. The first measurement gets "1", the next "2", and so on, because nothing is
        // ever removed.
        synchronized (measurements) {
            measurement.setProperty("id", String.valueOf(measurements.size() + 1));
            measurements.add(measurement);
        }
        return Response.status(Response.Status.CREATED).entity(JSONBase.getJSON().forValue(measurement)).build();
    }

    /**
     * One page of the measurements at or after dateFrom, oldest first, with the Accept type and
     * processing mode that the request carried when it reached this method.
     */
    @GET
    @Produces({COLLECTION_TYPE, "application/json"})
    public String list(@Context UriInfo uriInfo, @QueryParam("dateFrom") DateTime dateFrom) {
        PageRequest page = preparePageRequest(uriInfo);
        // Keeps measurements whose time equals or follows dateFrom; without dateFrom, every
        // measurement is kept.
        List<MeasurementRepresentation> matching = measurements.stream()
                .filter(m -> dateFrom == null || !DateTime.parse((String) m.getProperty("time")).isBefore(dateFrom))
                .collect(Collectors.toList());
        // Start index of the page, clamped to the list. With page 3 and size 5, from is 10, and
        // with 12 matches the sublist holds entries 10 and 11. A page past the end clamps to 12
        // and yields an empty list, while page 0 or below starts at 0.
        int from = Math.min(matching.size(), Math.max(0, (page.getCurrentPage() - 1) * page.getPageSize()));
        Map<String, Object> statistics = new LinkedHashMap<>();
        statistics.put("pageSize", page.getPageSize());
        statistics.put("currentPage", page.getCurrentPage());
        if (page.isWithTotalPages()) {
            // Rounds up: 12 matches at size 5 give (12+4)/5 = 3 pages, and no matches give 0.
            statistics.put("totalPages", (matching.size() + page.getPageSize() - 1) / page.getPageSize());
        }
        Map<String, Object> collection = new LinkedHashMap<>();
        collection.put("measurements", matching.subList(from, Math.min(matching.size(), from + page.getPageSize())));
        collection.put("statistics", statistics);
        // Read from the current CXF message, after the in-interceptors registered in
        // RestServerExample have run on it.
        collection.put("accept", PhaseInterceptorChain.getCurrentMessage().get(Message.ACCEPT_CONTENT_TYPE));
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread. RestServerExample's RequestContextFilter does that binding.
        collection.put("processingMode", RequestContextHolder.currentRequestAttributes()
                .getAttribute("selvavel.processingMode", RequestAttributes.SCOPE_REQUEST));
        return JSONBase.getJSON().forValue(collection);
    }
}
