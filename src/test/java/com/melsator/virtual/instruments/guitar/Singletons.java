package com.melsator.virtual.instruments.guitar;

import java.lang.reflect.Field;

/** The app keeps its databases in static singletons; each test gets a new app, so they are dropped first. */
public class Singletons {
    public static void reset(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            // Each class needs a static field named instance, or getDeclaredField throws
            // NoSuchFieldException.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
