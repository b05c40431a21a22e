// Stand-in for the autobundle annotation, which no registry here serves. It marks fields that
// util.fragment.BaseAutoBundleFragment fills from the fragment arguments.
package com.github.ajalt.autobundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BundleArgument {
}
