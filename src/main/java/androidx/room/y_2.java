/*
 * Carries one RoomDatabase.d_2 reference in field a, implementing j1.b_2.
 */
package androidx.room;

public final class y_2 implements j1.b_2 {
    public RoomDatabase.d_2 a;
}
