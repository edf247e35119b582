// Stands in for the pocket SDK's com.zh.pocket.base.http.restful.annotation.Filed.
package com.zh.pocket.base.http.restful.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** One form field: name = String.valueOf(argument). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Filed {
    String value();
}
