// Stand-in for the YSSens analytics SDK's start-up (R8 package b.a.a.a.i; the SDK is on no served
// registry). YSSensActivityLifecycleContentProvider calls init() when the process starts; the SDK
// sends nothing, so there is nothing to start.
package b.a.a.a.i;

public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void init() {
    }
}
