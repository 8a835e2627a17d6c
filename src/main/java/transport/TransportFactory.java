/*
 * Creates a typed EventSender from a transport name, a payload class, an EncodingName and a
 * payload-to-bytes Transformer.
 */
package transport;

public interface TransportFactory {
  
  <T> EventSender<T> create(
      String transportName,
      Class<T> payloadType,
      EncodingName payloadEncoding,
      Transformer<T, byte[]> payloadTransformer);
}
