package com.selvavel.sdk.client.inventory;

import com.selvavel.rest.representation.inventory.ManagedObjectRepresentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.IntFunction;

/**
 * Stand-in for the platform SDK's type of the same name: one listing whose pages are read as they
 * are reached.
 */
public class PagedManagedObjectCollectionRepresentation {

    private final IntFunction<List<ManagedObjectRepresentation>> pages;
    private final int pageSize;

    public PagedManagedObjectCollectionRepresentation(IntFunction<List<ManagedObjectRepresentation>> pages, int pageSize) {
        this.pages = pages;
        this.pageSize = pageSize;
    }

    /**
     * Every object of every page; a page shorter than the page size is the last.
     */
    public Iterable<ManagedObjectRepresentation> allPages() {
        return () -> new Iterator<ManagedObjectRepresentation>() {
            private int page = 1;
            private List<ManagedObjectRepresentation> current = new ArrayList<>(pages.apply(1));
            private Iterator<ManagedObjectRepresentation> items = current.iterator();

            @Override
            public boolean hasNext() {
                if (!items.hasNext() && current.size() == pageSize) {
                    current = new ArrayList<>(pages.apply(++page));
                    items = current.iterator();
                }
                return items.hasNext();
            }

            @Override
            public ManagedObjectRepresentation next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return items.next();
            }
        };
    }
}
