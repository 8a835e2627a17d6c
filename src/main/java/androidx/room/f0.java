/*
 * Holds a string and a set of typed arguments keyed by 1-based index, then replays them onto
 * another j1.d_2 in a(). Each setter stores its value in the array for that type and records a
 * type code in u: 1 for j0 with no value, 2 for long, 3 for double, 4 for String and 5 for byte
 * array. Instances come from a shared, synchronized pool through b() and go back to it through
 * c().
 */
package androidx.room;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class f0 implements j1.e_2, j1.d_2 {
   public static final TreeMap<Integer, f0> E = new TreeMap<>();
   public final int C;
   public final double[] c;
   public volatile String a;
   public final long[] b;
   public final byte[][] e;
   public final String[] d;
   public final int[] u;
   public int D;

   public f0(int capacity) {
      this.C = capacity;
      // The arrays get one extra slot so that indexes 1 through C fit. Capacity 3 gives arrays of
      // length 4, and slot 0 stays unused.
      ++capacity;
      this.u = new int[capacity];
      this.b = new long[capacity];
      this.c = new double[capacity];
      this.d = new String[capacity];
      this.e = new byte[capacity][];
   }

   // Reuses the smallest pooled instance whose capacity fits, or creates a new one.
   public static f0 b(String query, int argCount) {
      TreeMap<Integer, f0> pool = E;
      synchronized (pool) {
         // Example: with pool keys 2, 5 and 8 and argCount 4, this picks the capacity-5 instance.
         // D becomes 4, so a() replays only indexes 1 to 4.
         Map.Entry<Integer, f0> entry = pool.ceilingEntry(argCount);
         if (entry != null) {
            pool.remove(entry.getKey());
            f0 pooled = entry.getValue();
            pooled.a = query;
            pooled.D = argCount;
            return pooled;
         }
      }

      f0 created = new f0(argCount);
      created.a = query;
      created.D = argCount;
      return created;
   }

   @Override
   public void B(int index, double value) {
      this.u[index] = 3;
      this.c[index] = value;
   }

   @Override
   public void N(int index, long value) {
      this.u[index] = 2;
      this.b[index] = value;
   }

   @Override
   public void T(int index, byte[] value) {
      this.u[index] = 5;
      this.e[index] = value;
   }

   @Override
   public void a(j1.d_2 program) {
      // An index whose code is still 0 matches no branch and is skipped.
      for(int index = 1; index <= this.D; ++index) {
         int type = this.u[index];
         if (type != 1) {
            if (type != 2) {
               if (type != 3) {
                  if (type != 4) {
                     if (type == 5) {
                        program.T(index, this.e[index]);
                     }
                  } else {
                     program.r(index, this.d[index]);
                  }
               } else {
                  program.B(index, this.c[index]);
               }
            } else {
               program.N(index, this.b[index]);
            }
         } else {
            program.j0(index);
         }
      }

   }

   @Override
   public void close() {
   }

   @Override
   public String d() {
      return this.a;
   }

   @Override
   public void j0(int index) {
      this.u[index] = 1;
   }

   @Override
   public void r(int index, String value) {
      this.u[index] = 4;
      this.d[index] = value;
   }

   // Returns this instance to the pool and trims the pool once it holds more than 15 entries.
   public void c() {
      TreeMap<Integer, f0> pool = E;
      synchronized (pool) {
         // Key C replaces any pooled instance of the same capacity.
         pool.put(this.C, this);
         if (pool.size() > 15) {
            // Example: with 16 entries this removes the 6 largest capacities, leaving 10.
            int toRemove = pool.size() - 10;
            Iterator<Integer> iterator = pool.descendingKeySet().iterator();
            while (toRemove-- > 0) {
               iterator.next();
               iterator.remove();
            }
         }
      }
   }
}
