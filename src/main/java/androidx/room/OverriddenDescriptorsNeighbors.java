/*
 * Gives a depth-first search its neighbor function over Kotlin callable member descriptors: each
 * node's neighbors are the descriptors it directly overrides, read from its original descriptor
 * when useOriginal is set, so the search climbs the override chain.
 */
package androidx.room;

import java.util.Collection;

import kotlin.collections.EmptyList;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.utils.DFS;

public final class OverriddenDescriptorsNeighbors implements DFS.Neighbors {
   public boolean useOriginal;

   public OverriddenDescriptorsNeighbors(boolean useOriginal) {
      this.useOriginal = useOriginal;
   }

   @Override
   public Iterable getNeighbors(Object current) {
      CallableMemberDescriptor descriptor = (CallableMemberDescriptor) current;
      if (this.useOriginal) {
         if (descriptor != null) {
            descriptor = descriptor.getOriginal();
         } else {
            descriptor = null;
         }
      }

      Collection overridden;
      if (descriptor != null) {
         overridden = descriptor.getOverriddenDescriptors();
         if (overridden != null) {
            return overridden;
         }
      }

      // A null node or a null override collection both give an empty list, so the search ends at
      // that node instead of failing.
      overridden = EmptyList.INSTANCE;
      return overridden;
   }
}
