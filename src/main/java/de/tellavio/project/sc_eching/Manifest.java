/*
 * Holds the fully qualified names of two custom permissions in this project's own package
 * namespace.
 */
package de.tellavio.project.sc_eching;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "de.tellavio.project.sc_eching.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "de.tellavio.project.sc_eching.permission.MAPS_RECEIVE";
    }
}
