package com.selvavel.sdk.client.inventory;

import com.selvavel.rest.representation.inventory.ManagedObjectRepresentation;
import com.selvavel.sdk.client.QueryParam;

import java.util.List;
import java.util.function.BiFunction;

/**
 * Stand-in for the platform SDK's type of the same name: a listing of managed objects, read page by
 * page.
 */
public class ManagedObjectCollection {

    private static final int DEFAULT_PAGE_SIZE = 5;

    private final BiFunction<QueryParam[], int[], List<ManagedObjectRepresentation>> pages;

    /**
     * pages gives, for the query parameters and {page size, page number}, that page's objects.
     */
    public ManagedObjectCollection(BiFunction<QueryParam[], int[], List<ManagedObjectRepresentation>> pages) {
        this.pages = pages;
    }

    public PagedManagedObjectCollectionRepresentation get() {
        return get(DEFAULT_PAGE_SIZE);
    }

    public PagedManagedObjectCollectionRepresentation get(int pageSize, QueryParam... queryParams) {
        return new PagedManagedObjectCollectionRepresentation(page -> pages.apply(queryParams, new int[] {pageSize, page}), pageSize);
    }
}
