/*
 * An ApiException subtype with no extra state; it only passes code and message to the parent.
 */
package com.pelrirex.gdc.exception;

public class ErrorResponseException extends ApiException{

    public ErrorResponseException(int code, String message) {
        super(code, message);
    }
}
