/*
 * Holds a page size and a one-based current page for a paged REST query, built either from raw
 * query-string text or from ready integers. Only the string constructor fills defaults, rejects
 * non-numeric text and caps the size; the integer constructor and the setters store values as
 * given.
 */
package com.selvavel.rest.pagination;

public class RestPageRequest {

    public static final String PARAM_PAGE_SIZE = "pageSize";
    public static final String PARAM_CURRENT_PAGE = "currentPage";
    public static final String PARAM_WITH_TOTAL_PAGES = "withTotalPages";
    public static final String PARAM_REVERT = "revert";

    public static final int DEFAULT_PAGE_SIZE = 5;
    public static final int DEFAULT_CURRENT_PAGE = 1;
    public static final int MAX_PAGE_SIZE = 2000;


    private int pageSize;
    private int currentPage;

    /**
     * Arguments are size first, then page, so ("", null) gives size 5 and page 1, while "5000" is
     * lowered to 2000.
     */
    public RestPageRequest(String pageSize, String currentPage) {
        this.pageSize = parseInt(PARAM_PAGE_SIZE, pageSize, DEFAULT_PAGE_SIZE);
        this.currentPage = parseInt(PARAM_CURRENT_PAGE, currentPage, DEFAULT_CURRENT_PAGE);
        if (this.pageSize > MAX_PAGE_SIZE) {
            this.pageSize = MAX_PAGE_SIZE;
        }
    }

    public RestPageRequest(int pageSize, int currentPage) {
        this.pageSize = pageSize;
        this.currentPage = currentPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Trims before parsing, so " 10 " yields 10; text such as "ten" becomes an
     * IllegalArgumentException naming the parameter, with the NumberFormatException kept as its
     * cause.
     */
    private int parseInt(String paramName, String paramValue, int defaultValue) {
        if (paramValue == null) {
            return defaultValue;
        }
        paramValue = paramValue.trim();
        if (paramValue.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(paramValue);
        }
        catch (NumberFormatException ex) {
            throw new IllegalArgumentException(String.format("Invalid value '%s' for param %s!", paramValue, paramName), ex);
        }
    }

}
