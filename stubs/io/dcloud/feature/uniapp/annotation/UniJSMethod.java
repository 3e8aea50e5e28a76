// Stand-in for the uni-app runtime's annotation io.dcloud.feature.uniapp.annotation.UniJSMethod,
// written from its callers in this project; the real one comes with the DCloud uni-app SDK, which
// no Maven registry serves.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a module method that JS may call; the runtime finds it by reflection. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {

    /** true: the runtime calls the method on the main thread; false: on a worker thread. */
    boolean uiThread();
}
