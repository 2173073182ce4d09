package app.route.connector;

import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/** Temporarily installs a {@link RouterScopeCondition} as the edge data provider
 * of the router and restores the original provider and scope afterwards.
 */
class RouterStateBackup {
  private final AbstractGraphLayout graph;
  /**
   * Both fields are set by install and read by restore, so restore must follow install.
   */
  private byte savedScope;
  private NodeMap savedProvider;
  private ProviderSwap router;
  private final RouterState owner;

  RouterStateBackup (AbstractGraphLayout graph, RouterState router) {
    this.graph = graph;
    this.owner = router;
    }

  ProviderSwap getRouter () {
    return router;
    }

  /** Checks that the data provider needed by the current scope is registered with the graph. */
  void checkProviders () {
    // Scope type 2 needs a provider under the edge key and type 4 one under the node key; other
    // types need none. Call this before install, which replaces the edge-key provider.
    if (owner.getKeyType() == 2) {
      Object key = owner.getEdgeKey();
      NodeMap provider = graph.getDataProvider(key);
      if ((provider) == null)
        throw new IllegalStateException("No DataProvider " + (key) + " registered with graph!");
      }
    else if (owner.getKeyType() == 4) {
      Object key = owner.getNodeKey();
      NodeMap provider = graph.getDataProvider(key);
      if ((provider) == null)
        throw new IllegalStateException("No DataProvider " + (key) + " registered with graph!");
      }
    }

 /** Installs the scope condition and, if the owner has no provider, a provider
  * obtained through {@link ProviderSwap#swapIn}. */
  void install () {
    savedScope = owner.getKeyType();
    // Switching to scope 2 makes the router read the edge key. The condition keeps the original
    // scope, so edge selection stays the same.
    owner.setScopeType((byte) 2);
    Object key = owner.getEdgeKey();

    // save condition map
    savedProvider = graph.getDataProvider(key);

    // install scope provider

    RouterScopeCondition condition = new RouterScopeCondition(savedScope, graph.getDataProvider(owner.getNodeKey()), savedProvider);
    graph.setDataProvider(key, condition);

    // Only swaps when the owner has no provider; otherwise the field stays null and restore skips
    // it.
    if (owner.getProvider() == null) {
      router = new ProviderSwap(owner);
      NodeMap provider = router.swapIn(graph,owner,condition);
      if (provider != null) {
        graph.setDataProvider(key, provider);
        }
      }
    }

  void restore () {
    Object key = owner.getEdgeKey();
    // A missing saved provider means the key is removed rather than set. With abort set, the key
    // is removed even after being restored.
    if (savedProvider != null) {
      graph.setDataProvider(key, savedProvider);
      if (RouterBase.abortRequested)
        graph.removeDataProvider(key);
      }
    else
      graph.removeDataProvider(key);

    // The scope is restored after the provider is.
    owner.setScopeType(savedScope);
    if (router != null)
      router.restore(graph);
    }
}
