/*
 * Carries one list of objects in field a, implementing j1.d_2.
 */
package androidx.room;

import java.util.List;

public final class z_2 implements j1.d_2 {
    public List<Object> a;
}
