// Stand-in for the Android support library's NonNull annotation (not served without androidx).
package android.support.annotation;

public @interface NonNull {
}
