/*
 * Short-lived visual left behind by a collected pickup. Each tick it advances its animation one
 * step and moves its render offset by a fixed movement. It then passes a clear of its own visual
 * slot to a ticker, which decides when the visual removes itself from the board. Its id is a
 * random UUID, so it needs no id from the map.
 */
package torrotia.com.darkmagic.core.matter.pickups;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.visuals.Visual;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PostPickupVisual extends AbstractIdPointable implements Visual {

	private final Ticker ticker = new Ticker(3);
	private final PixelPoint movement;
	private final SequentialAnimationSequence sequence;
	private final List<InternalRenderInstruction> instructions;

	PostPickupVisual(SequentialAnimationSequence sequence, PixelPoint movement) {
		super(UUID.randomUUID().toString());
		this.sequence = sequence;
		this.instructions = Collections.singletonList(sequence);
		this.movement = movement;
	}

	@Override
	public void everyTick(Board board) {
		this.sequence.increment();
		// Offsets accumulate. With movement (0, -4) and a start of (16, 20), the offset is (16,
		// 12) after two ticks.
		PixelPoint nextOffset = this.sequence.getRenderOffset().add(movement);
		this.sequence.withRenderOffset(nextOffset);
		ticker.next(() -> board.clear(getPosition(), Basket::clearVisual));
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return instructions;
	}

	@Override
	public PixelPoint getRenderOffset() {
		return PixelPoint.zero();
	}
}
