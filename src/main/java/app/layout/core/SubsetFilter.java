/*
 * Boolean view that reads true for objects in the helper's subset, and for every object when no
 * helper is given; ExcludedSubsetFilter gives the opposite answer for each input.
 */
package app.layout.core;

import app.util.ForwardingMap;

class SubsetFilter extends ForwardingMap {
    private final SubsetHelper finalSubsetHelper;
    private final LayoutFacade this$0;

    SubsetFilter(LayoutFacade layoutFacade, SubsetHelper finalSubsetHelper) {
        this.this$0 = layoutFacade;
        this.finalSubsetHelper = finalSubsetHelper;
    }

    @Override
    public boolean getBool(Object obj) {
        return this.finalSubsetHelper == null || this.finalSubsetHelper.isInSubset(obj);
    }
}
