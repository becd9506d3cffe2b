/*
 * Exposes one permission name as a string constant.
 */
package com.brivatia.peanuthull.tunnel;

public final class Manifest {
    public static final class permission {
        /**
         * Literal concatenation remains a compile-time constant.
         */
        public static final String bridge = ("com.brivatia.peanuthull.tunnel" + ".andpermission.bridge");
    }
}
