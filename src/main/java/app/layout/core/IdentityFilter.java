/*
 * Map view whose get returns its argument unchanged, so each object maps to itself.
 */
package app.layout.core;

import app.util.ForwardingMap;

class IdentityFilter extends ForwardingMap {
    private final GroupBorderRouter router;

    IdentityFilter(GroupBorderRouter router) {
        this.router = router;
    }

    @Override
    public Object get(Object obj) {
        return obj;
    }
}
