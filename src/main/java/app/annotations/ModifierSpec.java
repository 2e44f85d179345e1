/*
 * A meta-annotation for annotation types that names modifiers. modifier takes this project's enum,
 * and the deprecated value takes the compiler-model Modifier enum; either may be left empty.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.lang.model.element.Modifier;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ModifierSpec {
    JavaModifier[] modifier() default {};

    @Deprecated
    Modifier[] value() default {};
}
