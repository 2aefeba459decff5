/*
 * Carries a numeric code and a message as a checked Throwable; both fields are public and mutable.
 */
package com.pelrirex.gdc.exception;

public class ApiException extends Throwable {

    public int code;

    public String message;


    public ApiException(int code,String message){
        this.code = code;
        this.message = message;
    }
}
