/*
 * A bare checked Throwable with no fields and only the default constructor.
 */
package com.pelrirex.gdc.exception;

public class ResultException  extends Throwable{
}
