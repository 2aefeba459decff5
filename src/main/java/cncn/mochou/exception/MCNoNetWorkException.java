/*
 * Checked throwable with no fields or message, extending Throwable directly rather than Exception.
 */
package cncn.mochou.exception;

public class MCNoNetWorkException extends Throwable {
}
