package app.layout;

/**
 * How a segment meets an obstacle cell: whether it hits the core of the cell (for edge cells: the
 * segments cross, so the way is blocked), whether it hits the padding around it (for edge cells:
 * the segments run adjacent), and whether it hits the line of the cell itself.
 */
final class IntersectionResult {
	private boolean core;
	private boolean padding;
	private boolean line;

	IntersectionResult() {
	}

	IntersectionResult(boolean core, boolean padding, boolean line) {
		this.core = core;
		this.padding = padding;
		this.line = line;
	}

	static boolean hitsCore(IntersectionResult result) {
		return result.core;
	}

	static void setHitsCore(IntersectionResult result, boolean core) {
		result.core = core;
	}

	static boolean hitsPadding(IntersectionResult result) {
		return result.padding;
	}

	static void setHitsPadding(IntersectionResult result, boolean padding) {
		result.padding = padding;
	}

	static boolean hitsLine(IntersectionResult result) {
		return result.line;
	}

	static boolean isBlocked(IntersectionResult result) {
		return hitsCore(result);
	}

	static void setBlocked(IntersectionResult result, boolean blocked) {
		setHitsCore(result, blocked);
	}

	static void setAdjacent(IntersectionResult result, boolean adjacent) {
		setHitsPadding(result, adjacent);
	}
}
