/*
 * A runtime-visible marker for fields, parameters and local variables, itself tagged with a
 * ModifierRequirement that names FINAL.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
@ModifierRequirement(modifier = JavaModifier.FINAL)
public @interface FinalVariable {
}
