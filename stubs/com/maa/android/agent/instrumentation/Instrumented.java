/*
 * Stand-in for the MAA APM agent's marker annotation (not served): marks instrumented classes, does nothing.
 */
package com.maa.android.agent.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface Instrumented {
}
