// Stand-in for the annotation com.google.firebase.database.IgnoreExtraProperties (Firebase Realtime
// Database, which can't be had here). The stand-in's mapper ignores unknown properties anyway.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
