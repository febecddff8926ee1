/*
 * Immutable request for one page of a collection: the page size, the page number, and whether the
 * total page count is wanted.
 */
package com.selvavel.model.pagination;

/**
 * The page of a collection that a request asks for.
 */
public class PageRequest {

    private final int pageSize;
    private final int currentPage;
    private final boolean withTotalPages;

    /**
     * No range is checked here, so zero or negative sizes and page numbers are kept as given.
     */
    public PageRequest(int pageSize, int currentPage, boolean withTotalPages) {
        this.pageSize = pageSize;
        this.currentPage = currentPage;
        this.withTotalPages = withTotalPages;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isWithTotalPages() {
        return withTotalPages;
    }

    @Override
    public String toString() {
        return "PageRequest{pageSize=" + pageSize + ", currentPage=" + currentPage + ", withTotalPages=" + withTotalPages + '}';
    }
}
