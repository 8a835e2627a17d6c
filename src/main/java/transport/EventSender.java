/*
 * Accepts an Event2 either through send with a SendCallback or through enqueue without one.
 */
package transport;

public interface EventSender<T> {
  
  void send(Event2<T> event, SendCallback callback);
  
  void enqueue(Event2<T> event);

}
