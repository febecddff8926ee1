package com.selvavel.rest.exception;

/**
 * Marks exceptions that report a request without valid credentials.
 */
public interface IUnauthorizedException {
}
