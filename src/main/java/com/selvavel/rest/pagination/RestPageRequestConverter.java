/*
 * Turns raw query-string values into the model's PageRequest, using RestPageRequest for defaults
 * and the size cap.
 */
package com.selvavel.rest.pagination;

import com.selvavel.model.pagination.PageRequest;

public class RestPageRequestConverter {

    public static PageRequest toPageRequest(String currentPage, String pageSize, String withTotalPages) {
        RestPageRequest page = new RestPageRequest(pageSize, currentPage);
        return new PageRequest(page.getPageSize(), page.getCurrentPage(), isNotNullOrFalse(withTotalPages));
    }
    
    /**
     * True for any non-null value except "false" in any case, so "yes" gives true while "FALSE" or
     * null gives false.
     */
    public static boolean isNotNullOrFalse(String param) {
        return param != null && !param.equalsIgnoreCase("false");
    }
}
