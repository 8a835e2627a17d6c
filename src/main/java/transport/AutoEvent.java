/*
 * Event2 whose nullable code, required payload and required priority are fixed at construction,
 * with equality, hash and text form over those three fields.
 */
package transport;

import com.google.android.datatransport.Priority;

public final class AutoEvent<T> extends Event2<T> {
  
  public final Integer code;
  public final T payload;
  public final Priority priority;

  /**
   * A null payload or priority is rejected with NullPointerException, while code alone may be
   * null, which equals and hashCode both handle.
   */
  public AutoEvent(Integer code, T payload, Priority priority) {
    this.code = code;
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    this.payload = payload;
    if (priority == null) {
      throw new NullPointerException("Null priority");
    }
    this.priority = priority;
  }
  
  @Override
  public Integer getCode() {
    // The code passed to the constructor, which may be null.
    return code;
  }

  @Override
  public T getPayload() {
    return payload;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Event2 with an equal code, payload and priority counts as equal, not just an
    // AutoEvent.
    if (o instanceof Event2) {
      Event2<?> that = (Event2<?>) o;
      return (this.code == null ? that.getCode() == null : this.code.equals(that.getCode()))
           && this.payload.equals(that.getPayload())
           && this.priority.equals(that.getPriority());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash starts from 1, and for each field it multiplies by 1000003 and then XORs in that
    // field's hash, covering the same fields equals compares, so equal AutoEvents hash alike.
    int h = 1;
    h *= 1000003;
    // A null code adds 0 here.
    h ^= (getCode() == null) ? 0 : getCode().hashCode();
    h *= 1000003;
    h ^= this.payload.hashCode();
    h *= 1000003;
    h ^= this.priority.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // The class is printed as Event, not AutoEvent.
    return "Event{"
         + "code=" + getCode() + ", "
         + "payload=" + payload + ", "
         + "priority=" + priority
         + "}";
  }

}
