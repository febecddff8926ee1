package com.selvavel.model.audit;

/**
 * A value that can stand in an audit log entry.
 */
public interface AuditLogValue {

    Object getLogValue();
}
