/*
 * Documented annotation, kept at run time, that tags a method or type with one string naming a
 * scheduler; the constants are ready-made values for it.
 */
package app.annotations2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface SchedulerSupport {

  // Only this value carries the experimental marker.
  @io.reactivex.annotations.Experimental
  String SINGLE   = "io.reactivex:single";

  String NONE     = "none";
  String CUSTOM   = "custom";

  String COMPUTATION = "io.reactivex:computation";
  String IO          = "io.reactivex:io";
  String NEW_THREAD  = "io.reactivex:new-thread";
  String TRAMPOLINE  = "io.reactivex:trampoline";

  String value();
}
