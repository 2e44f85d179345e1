/*
 * Lists twelve Java modifiers, DEFAULT among them, as constants for annotation attributes such as
 * ModifierRequirement.modifier.
 */
package app.annotations;

public enum JavaModifier {
    PUBLIC,
    PROTECTED,
    PRIVATE,
    ABSTRACT,
    DEFAULT,
    STATIC,
    FINAL,
    TRANSIENT,
    VOLATILE,
    SYNCHRONIZED,
    NATIVE,
    STRICTFP;

    /**
     * Returns every {@link JavaModifier} in declaration order.
     */
    public static JavaModifier[] allModifiers() {
        // A new array is built on each call, so a caller can change its copy without affecting
        // other callers.
        return new JavaModifier[]{PUBLIC, PROTECTED, PRIVATE, ABSTRACT, DEFAULT, STATIC, FINAL, TRANSIENT, VOLATILE,
                SYNCHRONIZED, NATIVE, STRICTFP};
    }
}
