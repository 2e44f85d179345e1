/*
 * An annotation carrying an extension number and version; repeatable, documented, and kept in
 * class files but not readable by reflection.
 */
package h

@Target(allowedTargets = [AnnotationTarget.ANNOTATION_CLASS, AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.FIELD, AnnotationTarget.FILE])
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
@Repeatable
annotation class RequiresExtension(
    val extension: Int,
    val version: Int
)
