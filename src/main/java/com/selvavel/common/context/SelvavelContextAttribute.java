package com.selvavel.common.context;

/**
 * Keys of the values that a context carries beside its tenant and user.
 */
public enum SelvavelContextAttribute {
    CURRENT_USER_ATTR
}
