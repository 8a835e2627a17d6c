/*
 * Describes the type of a method or constructor parameter, or of a method return value, held in a
 * MethodParameter. The type is resolved and cached on the MethodParameter at construction.
 * Annotations are read from the parameter, or from the method or constructor for a return value,
 * and parameter annotations are cached as well. nested works on a copy one level deeper, leaving
 * the original MethodParameter at its own level, and the element, key and value lookups resolve
 * type arguments at that level.
 */
package app.type.descriptor;

import app.core.SerializersModule;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import org.springframework.core.MethodParameter;
import org.springframework.core.convert.TypeDescriptor;

public class MethodParameterTypeDescriptor extends TypeDescriptorBase {

    public final MethodParameter methodParameter;

    public MethodParameterTypeDescriptor(Class<?> paramClass, MethodParameter paramMethodParameter) {
        super(paramClass);
        this.methodParameter = paramMethodParameter;
    }

    @Override
    public Annotation[] getAnnotations2() {
        MethodParameter methodParameter = this.methodParameter;
        // Index -1 stands for the return value: use the annotations of the method or constructor itself.
        if (methodParameter.parameterIndex == -1) {
            AnnotatedElement element = methodParameter.method;
            return TypeDescriptor.nullSafeAnnotations((element == null ? methodParameter.constructor : element).getAnnotations());
        }
        // Parameter annotations are cached on the MethodParameter itself, so the reflective lookup
        // runs once for every descriptor sharing that parameter.
        if (methodParameter.parameterAnnotations == null) {
            Method method = methodParameter.method;
            Annotation[][] parameterAnnotations;
            // A null method means the parameter belongs to a constructor.
            if (method != null) {
                parameterAnnotations = method.getParameterAnnotations();
            } else {
                parameterAnnotations = methodParameter.constructor.getParameterAnnotations();
            }
            int index = methodParameter.parameterIndex;
            // An index outside the array, such as -2, or 3 on a two-parameter method, caches an
            // empty array instead of throwing.
            if (index >= 0 && index < parameterAnnotations.length) {
                methodParameter.parameterAnnotations = parameterAnnotations[index];
            } else {
                methodParameter.parameterAnnotations = new Annotation[0];
            }
        }
        return TypeDescriptor.nullSafeAnnotations(methodParameter.parameterAnnotations);
    }

    @Override
    public TypeDescriptorBase nested(Class<?> paramClass, int paramInt) {
        // Copies the MethodParameter so that raising the level leaves this descriptor unchanged;
        // the index is then set for the new level, for example level 2 with index 1 for a map
        // value.
        MethodParameter methodParameter2 = new MethodParameter(this.methodParameter);
        methodParameter2.nestingLevel++;
        methodParameter2.setTypeIndexForCurrentLevel(paramInt);
        return new MethodParameterTypeDescriptor(paramClass, methodParameter2);
    }

    @Override
    public Class<?> getCollectionElementType() {
        return SerializersModule.resolveMethodParameterTypeArgument(this.methodParameter, Collection.class, 0);
    }

    @Override
    public Class<?> getMapKeyType() {
        return SerializersModule.resolveMethodParameterTypeArgument(this.methodParameter, Map.class, 0);
    }

    @Override
    public Class<?> getMapValueType() {
        return SerializersModule.resolveMethodParameterTypeArgument(this.methodParameter, Map.class, 1);
    }

    public MethodParameterTypeDescriptor(MethodParameter paramMethodParameter) {
        // The type is resolved before the level check because super must come first, so a rejected
        // parameter still has its type cached.
        super(resolveParameterType(paramMethodParameter));
        // Only top-level parameters may start a descriptor; deeper levels come from nested.
        if (paramMethodParameter.nestingLevel != 1) {
            throw new IllegalArgumentException("MethodParameter argument must have its nestingLevel set to 1");
        }
        this.methodParameter = paramMethodParameter;
    }

    // Resolves and caches the parameter type; a negative index stands for the method's return type.
    private static Class<?> resolveParameterType(MethodParameter paramMethodParameter) {
        // Cached after the first call, so a later change of index on the same MethodParameter
        // keeps the old type.
        if (paramMethodParameter.parameterType == null) {
            // A negative index on a constructor, where method is null, leaves the type null and
            // passes null to the base constructor's checkNotNull.
            if (paramMethodParameter.parameterIndex < 0) {
                paramMethodParameter.parameterType = (paramMethodParameter.method != null ? paramMethodParameter.method.getReturnType() : null);
            } else {
                // An index past the parameter count throws ArrayIndexOutOfBoundsException here,
                // unlike the annotation lookup, which falls back to an empty array.
                paramMethodParameter.parameterType = (paramMethodParameter.method != null ? paramMethodParameter.method.getParameterTypes()[paramMethodParameter.parameterIndex] : paramMethodParameter.constructor.getParameterTypes()[paramMethodParameter.parameterIndex]);
            }
        }
        return paramMethodParameter.parameterType;
    }

}
