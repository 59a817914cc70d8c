/*
 * Lets an object store and report an integer order value.
 */
package lanvenia.util;

public interface Orderable {
   public void setOrder(int order);
   public int getOrder();
}
