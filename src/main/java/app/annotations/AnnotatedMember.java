package app.annotations;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Type;

/**
 * Base for reflected members. Subclasses expose the Java element, its annotations, and its raw and
 * generic types.
 */
public abstract class AnnotatedMember
{
    protected AnnotatedMember() { }

    /**
     * Accessor for getting declared type of the member, including its
     * generic signature (if any).
     */
    public abstract Type getGenericType();

    /**
     * Resolves the declared generic type of this member through the
     * given type context.
     */
    public r2.j_2 findDeserializer(g3.j_2 ctxt)
{
        // Resolves the generic type, not the raw type, so type parameters reach the context.
        return ctxt.g(getGenericType());
    }

    /**
     * Method for accessing underlying Java member (method, field etc).
     */
    public abstract AnnotatedElement getAnnotatedElement();

    /*
    /**********************************************************
    /* Annotated
    /**********************************************************
     */

    public final <A extends Annotation> boolean hasAnnotation(Class<A> acls) {
    	// Implementations of getAnnotation must return null when the annotation is absent, or this
    	// reports true.
    	return getAnnotation(acls) != null;
    }

	public abstract <A extends Annotation> A getAnnotation(Class<A> acls);

    /*
    /**********************************************************
    /* Extended API, accessing
    /**********************************************************
     */

    public abstract Class<?> getRawType();

    /**
     * Accessor for the name of the member.
     */
    public abstract String getName();
}
