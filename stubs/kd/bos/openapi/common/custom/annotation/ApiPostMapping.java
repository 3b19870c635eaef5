package kd.bos.openapi.common.custom.annotation;

/** Host platform stand-in. */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface ApiPostMapping {
	String value();
}
