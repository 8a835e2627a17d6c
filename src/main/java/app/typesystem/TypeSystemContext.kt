/*
 * Abstracts the operations a type checker needs over opaque marker types: converting between
 * simple, flexible and captured views, reading arguments and constructors, and checking
 * nullability. TypeSystemUtils builds composite queries on top of a given context, so each
 * helper's result depends only on how that context implements the abstract members. A type
 * argument list may be either a SimpleTypeMarker, read through the context, or an ArgumentList
 * read directly.
 */
package app.typesystem

import kotlin.reflect.jvm.internal.impl.types.model.TypeVariance

interface TypeSystemContext : SubtypeChecker {

    object TypeSystemUtils {
        /**
         * When the type is not captured, or the captured lookup yields null, the simple view is
         * used; the !! throws NullPointerException if that is null too. The same fallback holds
         * for getLowerBoundOrSelf.
         */
        fun getUpperBoundOrSelf(ctx: TypeSystemContext, type: TypeMarker): SimpleTypeMarker =
            ctx.asCapturedTypeOrNull(type)?.let { ctx.getLowerType(it) } ?: ctx.asSimpleType(type)!!
        fun getLowerBoundOrSelf(ctx: TypeSystemContext, type: TypeMarker): SimpleTypeMarker =
            ctx.asCapturedTypeOrNull(type)?.let { ctx.getProjectedType(it) } ?: ctx.asSimpleType(type)!!
        /**
         * Any list that is neither kind fails through error with an IllegalStateException naming
         * the value and its class.
         */
        fun getTypeArgument(ctx: TypeSystemContext, typeArgumentList: TypeArgumentListMarker, index: Int): TypeArgument = when (typeArgumentList) {
            is SimpleTypeMarker -> ctx.getArgument(typeArgumentList, index)
            is ArgumentList -> typeArgumentList[index]
            else -> error("unknown type argument list type: " + typeArgumentList + ", " + typeArgumentList::class)
        }
        fun getArgumentOrNull(ctx: TypeSystemContext, type: SimpleTypeMarker, index: Int): TypeArgument? {
            // With two arguments, indices 0 and 1 are read, while 2 or -1 give null instead of an
            // exception.
            val isIndexInRange = index in 0 until ctx.argumentsCount(type)
            return if (isIndexInRange) ctx.getArgument(type, index) else null
        }

        fun getArgumentsCount(ctx: TypeSystemContext, typeArgumentList: TypeArgumentListMarker): Int = when (typeArgumentList) {
            is SimpleTypeMarker -> ctx.argumentsCount(typeArgumentList)
            is ArgumentList -> typeArgumentList.size
            else -> error("unknown type argument list type: " + typeArgumentList + ", " + typeArgumentList::class)
        }

        fun isCapturedTypeConstructor(ctx: TypeSystemContext, type: TypeMarker): Boolean =
                ctx.asCapturedTypeOrNull(type)?.let { ctx.getCapturedTypeConstructor(it) } != null

        /**
         * A flexible type with a non-null lower bound and a nullable upper bound gives true;
         * bounds that agree give false.
         */
        fun hasDifferentNullability(ctx: TypeSystemContext, type: TypeMarker): Boolean {
            val lowerIsNullable = ctx.isNullableType(ctx.lowerBoundIfFlexible(type))
            val upperIsNullable = ctx.isNullableType(ctx.upperBoundIfFlexible(type))
            return lowerIsNullable != upperIsNullable
        }

        fun getConstructorOfLowerOrUpper(ctx: TypeSystemContext, type: TypeMarker): TypeConstructorMarker {
            // Types without a simple view fall back to the lower bound of the flexible type.
            val simpleType = ctx.asSimpleType(type) ?: ctx.lowerBoundIfFlexible(type)
            return ctx.typeConstructor(simpleType)
        }

        fun isSimpleTypeFlexible(ctx: TypeSystemContext, type: TypeMarker): Boolean {
            val simpleType = ctx.asSimpleType(type) ?: return false
            return ctx.asCapturedType(simpleType) != null
        }

        fun isDefinitelyNotNullType(ctx: TypeSystemContext, type: TypeMarker): Boolean {
            val constructor = ctx.typeConstructorOf(type)
            // Both conditions must hold; a denotable constructor with flexible nullability gives
            // false.
            return ctx.isDenotable(constructor) && !ctx.hasFlexibleNullability(type)
        }
    }

    fun getVariance(typeArgument: TypeArgument): TypeVariance

    fun isStarProjection(typeArgument: TypeArgument): Boolean

    fun isEqualTypes(constructor1: TypeConstructorMarker, constructor2: TypeConstructorMarker): Boolean

    fun upperBoundIfFlexible(type: TypeMarker): SimpleTypeMarker

    fun lowerBoundIfFlexible(type: TypeMarker): SimpleTypeMarker

    fun asSimpleType(type: TypeMarker): SimpleTypeMarker?

    fun withNullability(type: SimpleTypeMarker, nullable: Boolean): SimpleTypeMarker

    fun isDenotable(type: TypeConstructorMarker): Boolean

    fun asCapturedType(type: SimpleTypeMarker): FlexibleTypeMarker?

    fun isError(type: SimpleTypeMarker): Boolean

    fun typeConstructor(simpleType: SimpleTypeMarker): TypeConstructorMarker

    fun getArgument(type: TypeMarker, index: Int): TypeArgument

    fun getLowerType(type: CapturedTypeMarker): SimpleTypeMarker?

    fun isNullableType(type: SimpleTypeMarker): Boolean

    /**
     * Returns null when the type is not captured; the helpers above use that null to choose their
     * fallback.
     */
    fun asCapturedTypeOrNull(type: TypeMarker): CapturedTypeMarker?

    fun getProjectedType(type: CapturedTypeMarker): SimpleTypeMarker?

    fun argumentsCount(type: TypeMarker): Int

    fun getType(typeArgument: TypeArgument): TypeMarker

    fun getCapturedTypeConstructor(type: CapturedTypeMarker): CapturedTypeConstructorMarker?

    fun typeConstructorOf(type: TypeMarker): TypeConstructorMarker

    fun hasFlexibleNullability(type: TypeMarker): Boolean
}
