package app.route.connector;

/**
 * Receives the item a box was registered as.
 */
interface ItemCallback {
  void accept(RoutedItem item, int index);
}
