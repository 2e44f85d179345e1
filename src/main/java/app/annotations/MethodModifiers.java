/*
 * A class-retained method marker whose ModifierRequirement meta-annotation lists PUBLIC, PRIVATE,
 * STATIC and FINAL; that meta-annotation is class-retained too.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
@ModifierRequirement(modifier = {JavaModifier.PUBLIC, JavaModifier.PRIVATE, JavaModifier.STATIC,
    JavaModifier.FINAL})
public @interface MethodModifiers {
}
