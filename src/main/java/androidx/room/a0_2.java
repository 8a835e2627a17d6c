/*
 * A SqlProgram that only holds three public, mutable fields.
 */
package androidx.room;

import java.util.List;

import sqlite.SqlProgram;

public final class a0_2 implements SqlProgram {
   public RoomDatabase.d_2 a;
   public String b;
   public List<Object> c;
}
