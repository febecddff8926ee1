package com.selvavel.common.context;

/**
 * A context service whose context a test sets; null leaves the context.
 */
public class MockSelvavelContextService extends SelvavelContextService {

    public void setContext(SelvavelContext context) {
        if (context == null) {
            leaveContext();
        } else {
            enterContext(context);
        }
    }
}
