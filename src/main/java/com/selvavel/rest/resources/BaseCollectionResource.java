/*
 * Base for collection resources: reads the pageSize, currentPage and withTotalPages query
 * parameters and turns them into a PageRequest through RestPageRequestConverter.
 */
package com.selvavel.rest.resources;

import com.selvavel.model.pagination.PageRequest;
import com.selvavel.rest.pagination.RestPageRequest;
import com.selvavel.rest.pagination.RestPageRequestConverter;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.StringUtils;

public abstract class BaseCollectionResource {

    protected PageRequest preparePageRequest(UriInfo uriInfo) {
        String pageSize = getQueryParam(RestPageRequest.PARAM_PAGE_SIZE, uriInfo);
        String currentPage = getQueryParam(RestPageRequest.PARAM_CURRENT_PAGE, uriInfo);
        String withTotalPages = getQueryParam(RestPageRequest.PARAM_WITH_TOTAL_PAGES, uriInfo);

        return RestPageRequestConverter.toPageRequest(currentPage, pageSize, withTotalPages);
    }

    /**
     * Only the first value of a repeated parameter is used, and a blank one becomes null, so
     * "?pageSize=%20" falls back to the default size and "?withTotalPages=" counts as false.
     */
    protected String getQueryParam(String paramName, UriInfo uriInfo) {
		MultivaluedMap<String, String> queryParameters = uriInfo.getQueryParameters();
        String value = queryParameters.getFirst(paramName);
        return StringUtils.isBlank(value) ? null : value;
    }

}
