/*
 * Bundles a registry value with protobuf-lite extension descriptors over Kotlin's ProtoBuf
 * metadata messages, one per declaration kind: constructor, class, function, property and its
 * accessors, enum entry, value parameter, type and type parameter. Each GeneratedExtension<M, T>
 * names an extension field of message M whose value has type T, mostly a list of
 * ProtoBuf.Annotation. Every stored member is a read-only val, and the class is open for
 * subclassing.
 */
package metadata.extensions

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite
import kotlin.reflect.jvm.internal.impl.protobuf.e_2

/**
 * Four descriptors extend ProtoBuf.Property: propertyAnnotations, propertyGetterAnnotations and
 * propertySetterAnnotations each read an annotation list, while constantValues reads a single
 * Annotation.Argument.Value.
 */
open class MetadataExtensions(
    val registry: e_2,
    packageAnnotations: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Package, Int>,
    val constructorAnnotations: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Constructor, List<ProtoBuf.Annotation>>,
    val classAnnotations: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Class, List<ProtoBuf.Annotation>>,
    val functionAnnotations: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Function, List<ProtoBuf.Annotation>>,
    val propertyAnnotations: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>>,
    val propertyGetterAnnotations: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>>,
    val propertySetterAnnotations: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>>,
    val enumEntryAnnotations: GeneratedMessageLite.GeneratedExtension<ProtoBuf.EnumEntry, List<ProtoBuf.Annotation>>,
    val constantValues: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, ProtoBuf.Annotation.Argument.Value>,
    val parameterAnnotations: GeneratedMessageLite.GeneratedExtension<ProtoBuf.ValueParameter, List<ProtoBuf.Annotation>>,
    val typeAnnotations: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Type, List<ProtoBuf.Annotation>>,
    val typeParameterAnnotations: GeneratedMessageLite.GeneratedExtension<ProtoBuf.TypeParameter, List<ProtoBuf.Annotation>>
)
