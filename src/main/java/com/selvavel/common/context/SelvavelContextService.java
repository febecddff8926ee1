package com.selvavel.common.context;

import java.util.Optional;

/**
 * Holds the context of the request that the current thread serves.
 */
public class SelvavelContextService {

    private final ThreadLocal<SelvavelContext> context = new ThreadLocal<>();

    public boolean isWithinContext() {
        return context.get() != null;
    }

    /**
     * Throws IllegalStateException outside a context.
     */
    public SelvavelContext getContext() {
        SelvavelContext current = context.get();
        if (current == null) {
            throw new IllegalStateException("Not within a context");
        }
        return current;
    }

    /**
     * Present when a support user is logged in as the current user.
     */
    public Optional<SelvavelContext> getSupportUserContext() {
        return Optional.ofNullable(context.get()).map(SelvavelContext::getSupportUserContext);
    }

    public void enterContext(SelvavelContext selvavelContext) {
        context.set(selvavelContext);
    }

    public void leaveContext() {
        context.remove();
    }
}
