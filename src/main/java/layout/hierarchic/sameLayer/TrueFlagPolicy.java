/*
 * FlagPolicy whose isEnabled returns true; its constructors pass null to the superclass and then
 * set the group node.
 */
package layout.hierarchic.sameLayer;

import app.layout.node.GroupNode;

class TrueFlagPolicy extends FlagPolicy {
    private TrueFlagPolicy(GroupNode groupNode) {
        super(null);
        setGroupNode(groupNode);
    }

    public boolean isEnabled() {
        return true;
    }

    TrueFlagPolicy(GroupNode groupNode, FlagPolicyAccess access) {
        this(groupNode);
    }
}
