/*
 * Memberless marker annotation, kept in source only and not in class files.
 */
package com.velrerix.coreservice.robotcontrolsdk.conflict;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.SOURCE)
public @interface ConflictStrategyVal {
}
