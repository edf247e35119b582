// Stands in for the pocket SDK's com.zh.pocket.base.http.restful.annotation.Body.
package com.zh.pocket.base.http.restful.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A bean whose non-null properties become form fields. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Body {
}
