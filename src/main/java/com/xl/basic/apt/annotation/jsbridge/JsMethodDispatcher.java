/*
 * Type-level marker whose two string attributes default to a class-name suffix and a method name;
 * SOURCE retention means it exists only during compilation.
 */
package com.xl.basic.apt.annotation.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface JsMethodDispatcher {

    String generatedClassNameSuffix() default "_JsMethodDispatcher";

    String dispatchMethodName() default "dispatchMethods";

}
