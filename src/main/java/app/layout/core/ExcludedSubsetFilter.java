/*
 * Boolean view that reads true for objects outside the helper's subset. With a null helper every
 * object reads false, which is the exact opposite of SubsetFilter.
 */
package app.layout.core;

import app.util.ForwardingMap;

class ExcludedSubsetFilter extends ForwardingMap {
    private final SubsetHelper finalSubsetHelper;
    private final LayoutFacade this$0;

    ExcludedSubsetFilter(LayoutFacade layoutFacade, SubsetHelper finalSubsetHelper) {
        this.this$0 = layoutFacade;
        this.finalSubsetHelper = finalSubsetHelper;
    }

    @Override
    public boolean getBool(Object obj) {
        return this.finalSubsetHelper != null && !this.finalSubsetHelper.isInSubset(obj);
    }
}
