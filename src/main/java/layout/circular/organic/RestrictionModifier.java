package layout.circular.organic;

import java.util.List;

import app.layout.core2.CageShape;
import app.layout.core2.Frame;
import app.layout.core2.LayoutContext2;
import app.layout.core2.Node2;
import app.util.RandomSource;

/**
 * Before the first round, moves each free body that sits on the spot of an earlier body by its
 * radius in a random direction, so that the bodies waiting at one point push each other apart.
 */
class RestrictionModifier implements CageShape {

	public void apply(LayoutContext2 context, Frame frame) {
		List bodies = frame.getBodies();
		RandomSource random = context.getRandom();
		for (int i = 0; i < bodies.size(); i++) {
			Node2 body = (Node2) bodies.get(i);
			if (body.isFixed() || body.isPinned()) {
				continue;
			}
			for (int j = 0; j < i; j++) {
				Node2 other = (Node2) bodies.get(j);
				if (other.getX() == body.getX() && other.getY() == body.getY()) {
					double angle = random.nextDouble(0.0, 2.0 * Math.PI);
					body.setPosition(body.getX() + body.getRadius() * Math.cos(angle),
							body.getY() + body.getRadius() * Math.sin(angle), body.getZ());
					break;
				}
			}
		}
	}
}
